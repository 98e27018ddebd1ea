/*
 * Gathers device, app and process facts and caches several of them in static fields. First-launch
 * and app-updated flags are filled together by one routine that compares the installed version
 * with a value kept in PreferenceStore. The debuggable decision is computed once under the class
 * lock and reused by isExcluded. Identifier reads go straight to PreferenceStore, while other
 * preference work is handed to loader or persister objects through perform. The static initializer
 * builds the certificate marker set and a main-looper Handler, which runOnMainThread uses; when no
 * main Looper exists it falls back to a thread pool.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
	// Encoded string table, decoded once when the class is loaded.
	private static final String[] strings = decodeAll(new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", ""
	});

	/**
	 * Tag passed to every Logger call in this class.
	 */
	public static final String logTag = DeviceInfo.class.getSimpleName();

	/**
	 * Tri-state cache: null means updateVersionState has not run yet, and that routine sets this
	 * field and appUpdated together.
	 */
	private static Boolean firstLaunch = null;

	private static Boolean appUpdated = null;

	/**
	 * Holds three entries, built in the static initializer; checkSigningCertificate accepts a
	 * certificate only when every one of them appears among the single characters of its subject
	 * name.
	 */
	private static final Set<String> certificateMarkers;
	/**
	 * Null only if no main Looper existed when the class loaded; runOnMainThread then submits to
	 * the executor instead.
	 */
	private static final Handler mainHandler;

	private static String[] decodeAll(String[] encoded)
	{
		// The output has the same length and order as the input, so each index still refers to the
		// same entry after decoding.
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			decoded[i] = decode(encoded[i]);
		}
		return decoded;
	}

	// Each character is XORed with a key that cycles over five values.
	private static String decode(String encoded)
	{
		// Works on a copy of the characters, and XOR with the same key undoes itself; interning
		// lets equal decoded entries share one instance.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			// The key is picked by position modulo 5: index 7 gives 7 % 5 = 2 and so key 42, and
			// index 10 wraps back to key 66.
			switch (i % 5)
			{
				case 0:
					key = 66;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 123;
					break;
				default:
					key = 2;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Get the installation identifier for this instance of the app.
	 */
	public static String getInstallationId(Context context, SdkComponents appConfig)
	{
		// We need to use the app's context instead of the activity's.
		Context appContext = context.getApplicationContext();

		// The id is held in a mutable box that InstallationIdLoader receives, so anything the
		// loader stores there is seen when this method reads it afterwards.
		final AtomicReference<String> installationId = new AtomicReference<String>(null);

		String s = PreferenceStore.getInstance().getString(appContext, strings[0], null);
		installationId.set(s);

		if (installationId.get() == null)
		{
			PreferenceStore.getInstance().perform(appContext, new InstallationIdLoader(installationId));
		}
		// The id is published on every call, including when it came straight from preferences.
		InstallationId.set(installationId.get());

		return installationId.get();
	}

	/**
	 * Check whether this is the first launch of the app.
	 */
	public static boolean isFirstLaunch(Context context, SdkComponents appConfig)
	{
		// Whichever of isFirstLaunch and isAppUpdated runs first does the lookup for both, because
		// updateVersionState sets both caches.
		if (firstLaunch == null)
		{
			updateVersionState(context, appConfig);
		}

		return firstLaunch; // if this is null, something went wrong
	}

	/**
	 * Check whether the app was updated from an earlier version to the current one.
	 */
	public static boolean isAppUpdated(Context context, SdkComponents appConfig)
	{
		if (appUpdated == null)
		{
			updateVersionState(context, appConfig);
		}

		return appUpdated; // if this is null, something went wrong
	}

	private static void updateVersionState(Context context, SdkComponents appConfig)
	{
		// Both flags become false before any lookup, so an early return on a missing package still
		// leaves non-null values for callers to unbox.
		firstLaunch = false;
		appUpdated = false;

		PackageInfo packageInfo;
		try
		{
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			Logger.errorThrowable(logTag, strings[22], e);
			return;
		}
		// Name and code are combined, e.g. versionName 2.1 and versionCode 40 give "2.1 40", so a
		// change in either one counts as an update.
		String appVersion = packageInfo.versionName + " " + packageInfo.versionCode;

		String storedAppVersion = PreferenceStore.getInstance().getString(context, strings[21], null);

		// With no stored version this is a first launch, and appUpdated also becomes true because
		// the null case enters the branch below.
		firstLaunch = (storedAppVersion == null);

		if (storedAppVersion == null || !appVersion.equals(storedAppVersion))
		{
			appUpdated = true;
			// Writes the current version string so that a later run has a value to compare with.
			PreferenceStore.getInstance().putString(context, strings[20], appVersion);
		}
	}

	/**
	 * Get the current stored user identifier if any.
	 */
	public static String getUserId(Context context)
	{
		return PreferenceStore.getInstance().getString(context, strings[7], null);
	}

	/**
	 * Exposes the same preference key that getInstallationId reads.
	 */
	static String installationIdKey()
	{
		return strings[0];
	}

	/**
	 * Whether developer mode is excluded for this app: only debuggable or recognised builds may use it.
	 */
	public static boolean isExcluded(Context context, SdkComponents appConfig)
	{
		// Excluded exactly when isDebuggable is false, so it shares that method's cached answer.
		return !isDebuggable(context, appConfig);
	}

	/**
	 * The SHA-1 of the app's first signing certificate, in hex, or null.
	 */
	public static String getSignature(Context context)
	{
		try
		{
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// A null or empty signature array gives null rather than a digest.
			if (pkgInfo.signatures == null || pkgInfo.signatures.length == 0)
			{
				return null;
			}
			// Only the first signer is hashed; each digest byte becomes two lowercase hex digits
			// (0x0a gives "0a", -1 gives "ff"), so the 20-byte SHA-1 yields 40 characters.
			byte[] digest = java.security.MessageDigest.getInstance("SHA-1").digest(pkgInfo.signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (PackageManager.NameNotFoundException | java.security.NoSuchAlgorithmException e)
		{
			Logger.warningThrowable(logTag, context.getPackageName(), e);
			return null;
		}
	}

	/**
	 * Store user identifier.
	 */
	public static void storeUserId(Context context, String userId)
	{
		// The write itself is done by UserIdPersister inside PreferenceStore.perform.
		PreferenceStore.getInstance().perform(context, new UserIdPersister(userId));
	}

	/**
	 * Whether the current thread is the main (UI) thread or not.
	 */
	public static boolean isMainThread()
	{
		// A thread with no Looper gets null from myLooper, which is not the main Looper, so such a
		// thread reports false.
		return Looper.getMainLooper() == Looper.myLooper();
	}

	public static boolean isActivityFocused(Context context)
	{
		Activity activity = findActivity(context);
		return (activity != null && activity.hasWindowFocus());
	}

	public static Activity findActivity(Context context)
	{
		// The cheap cases are tried first: the context itself, then one level of ContextWrapper
		// base; deeper wrapper chains are not followed.
		if (context instanceof Activity)
		{
			return (Activity)context;
		}

		if (context instanceof ContextWrapper)
		{
			Context baseContext = ((ContextWrapper)context).getBaseContext();

			if (baseContext instanceof Activity)
			{
				return (Activity)baseContext;
			}
		}

		// Reflection runs only when startReflection allows it, and the finally block always pairs
		// it with finishReflection.
		if (ApptimizeManager.startReflection())
		{
			try
			{
				final Class<?> cActivityThread = Class.forName(strings[35]);
				// The named static method is invoked with no arguments and a null receiver to get
				// the current thread object.
				final Object activityThread = cActivityThread.getMethod(strings[36],
						new Class[0]).invoke(null, new Object[0]);
				final Field activities = cActivityThread.getDeclaredField(strings[39]);
				activities.setAccessible(true);

				Object value = activities.get(activityThread);
				if (value == null)
				{
					return null;
				}

				final Map activitiesMap = (Map) value;

				// The activity of the first record whose paused field is false is returned; when
				// several are unpaused, the map's iteration order decides which one.
				for (Object activityRecord : activitiesMap.values())
				{
					Class<?> cActivityRecord = activityRecord.getClass();
					final Field paused = cActivityRecord.getDeclaredField(strings[43]);
					paused.setAccessible(true);
					if (!paused.getBoolean(activityRecord))
					{
						final Field activity = cActivityRecord.getDeclaredField(strings[32]);
						activity.setAccessible(true);
						return (Activity)activity.get(activityRecord);
					}
				}
			}
			catch (ClassNotFoundException e)
			{

				Logger.debugAlways(logTag, strings[31], e);
			}
			catch (IllegalAccessException e)
			{
				Logger.debugAlways(logTag, strings[41], e);
			}
			catch (InvocationTargetException e)
			{
				Logger.debugAlways(logTag, strings[33], e);
			}
			catch (NoSuchFieldException e)
			{
				Logger.debugAlways(logTag, strings[40], e);
			}
			catch (NoSuchMethodException e)
			{
				Logger.debugAlways(logTag, strings[42], e);
			}
			catch (ClassCastException e)
			{
				Logger.debugAlways(logTag, strings[38], e);
			}
			catch (NullPointerException e)
			{
				Logger.debugAlways(logTag, strings[37], e);
			}
			catch (Exception e)
			{
				Logger.debugAlways(logTag, strings[34], e);
			}
			finally
			{
				ApptimizeManager.finishReflection();
			}
		}

		// Reached when reflection is not allowed, when every record is paused, or when any
		// reflective step threw and was logged.
		return null;
	}

	/**
	 * Synchronized so that concurrent first callers compute the result only once; after that the
	 * cached Boolean is returned.
	 */
	public synchronized static boolean isDebuggable(Context context, SdkComponents appConfig)
	{
		if (debuggable == null)
		{
			debuggable = checkSigningCertificate(context, appConfig);
		}

		return debuggable;
	}

	private static Boolean debuggable = null;

	private static boolean checkSigningCertificate(Context context, SdkComponents appConfig)
	{
		// If the running app's ApplicationInfo has FLAG_DEBUGGABLE set, the method returns true
		// without reading any certificate.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			return true;
		}

		PackageInfo pkgInfo = null;
		try
		{
			pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.warningAlwaysThrowable(logTag, strings[48], e);
			return false;
		}

		CertificateFactory cf = null;
		try
		{
			cf = CertificateFactory.getInstance(strings[50]);
		}
		catch (CertificateException e)
		{
			Logger.warningAlwaysThrowable(logTag, strings[49], e);
			return false;
		}

		// Each signer is tried in turn, and the first whose subject matches ends the search with
		// true.
		for (Signature s : pkgInfo.signatures)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(s.toByteArray());
				X509Certificate certificate = (X509Certificate)cf.generateCertificate(bais);

				String principalName = certificate.getSubjectX500Principal().getName();
				String[] parts = principalName.split(""); // no separator to splitting into individual chars

				// The subject's characters go into a set, so order and repetition don't matter;
				// the test passes only if that set contains every marker.
				if (new HashSet<String>(Arrays.asList(parts)).containsAll(certificateMarkers))
				{
					return true;
				}
				else
				{
					// A non-matching certificate is reported only when the package info is
					// debuggable and appConfig is non-null; the loop then moves on to the next
					// signer.
					if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
					{
						if (null != appConfig)
						{
							appConfig.getErrorReporter().report(ErrorCode.UNRECOGNIZED_CERTIFICATE, new CertificateEvent(certificate));
						}
					}
				}
			}
			catch (CertificateException e)
			{
				// A certificate that fails to parse is logged and skipped, and the remaining
				// signers are still checked.
				Logger.warningThrowable(logTag, strings[47], e);
			}
		}

		return false;
	}

	public static String getDeviceName(ApptimizeOptions appOptions, String installationId)
	{
		String deviceName = appOptions.getDeviceName();
		if (deviceName != null)
		{
			return deviceName;
		}

		// Fallback example: model "X1" and id "abcdef123" give "X1 abcdef". The id needs at least
		// six characters, or substring throws.
		return Build.MODEL + " " + installationId.substring(0, 6);
	}

	public static JSONObject getDeviceInfo(Context context, boolean apptimizeInitialized) throws JSONException
	{
		JSONObject deviceInfo = new JSONObject();
		// All keys and two of the values come from the string table; the rest come from Build, the
		// caller's flag and getAppVersionName, whose fallback value is stored if the lookup fails.
		deviceInfo.put(strings[12], strings[10]);
		deviceInfo.put(strings[15], strings[13]);
		deviceInfo.put(strings[14], Build.VERSION.RELEASE);
		deviceInfo.put(strings[11], apptimizeInitialized);
		deviceInfo.put(strings[9], DeviceInfo.getAppVersionName(context));
		return deviceInfo;
	}

	private static String cpuAbi = null;

	public static String getCpuAbi()
	{
		// The cache is unsynchronized, but every computation gives the same value, so a race only
		// repeats the work.
		if (cpuAbi != null)
		{
			return cpuAbi;
		}

		// Before Lollipop only the single CPU_ABI field is available; on later versions the first
		// SUPPORTED_ABIS entry is the preferred ABI.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			cpuAbi = Build.CPU_ABI;
		}
		else
		{
			cpuAbi = Build.SUPPORTED_ABIS[0];
		}

		return cpuAbi;
	}

	public static boolean isArmCpu()
	{
		String abi = getCpuAbi();
		// Requires a prefix match on one table entry, rejects one exact ABI, and rejects anything
		// isX86Cpu accepts, so the two methods are never both true.
		return abi.startsWith(strings[4])
				&& !abi.equals(strings[3])
				&& !isX86Cpu();
	}

	public static boolean isX86Cpu()
	{
		String abi = getCpuAbi();
		return abi.equals(strings[24])
				|| abi.startsWith(strings[25]);
	}

	public static boolean is64BitAbi()
	{
		return getCpuAbi().endsWith(strings[8]);
	}

	public static boolean isMipsAbi()
	{
		return getCpuAbi().equals(strings[23]);
	}

	private static ClipData getClipData(final Context context)
	{
		// The clipboard is read directly only on the main thread; any other thread starts a
		// ClipboardReaderThread and blocks in join until it finishes.
		if (isMainThread())
		{
			try
			{
				ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(strings[18]);
				if (clipboardManager == null)
				{
					Logger.warningAlways(logTag, strings[19]);
					return null;
				}
				return clipboardManager.getPrimaryClip();
			}
			catch (SecurityException e)
			{
				Logger.warningAlways(logTag, strings[17]);
				return null;
			}
			catch (NullPointerException e)
			{
				return null;
			}
		}
		else
		{
			final AtomicReference<ClipData> getClipReference = new AtomicReference<ClipData>(null);

			Thread thread = new ClipboardReaderThread(context, getClipReference);
			thread.start();

			try
			{
				thread.join();
			}
			catch (InterruptedException e) {
				Logger.infoAlways(logTag, strings[16]);
				Thread.interrupted();
				return null;
			}

			// Read after join returns, so anything the reader thread stored in the reference is
			// visible here.
			return getClipReference.get();
		}
	}

	public static String getClipboardText(Context context)
	{
		final ClipData clipData = getClipData(context);
		// No clip or an empty clip gives null; only the first item is used, and an item without
		// text also gives null.
		if (clipData == null || clipData.getItemCount() == 0)
		{
				Logger.verboseAlways(logTag, strings[5]);
			return null;
		}

		CharSequence text = clipData.getItemAt(0).getText();
		if (text == null)
		{
			return null;
		}

		return text.toString();
	}

	/**
	 * Returns true if this package is running in its default process.
	 */
	public static boolean isMainProcess(Context context)
	{
		try
		{
			PackageInfo myPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			// Compares the manifest's default process name with the name found for the current
			// pid; an empty result from getCurrentProcessName matches only an empty default name.
			return myPackage.applicationInfo.processName.equals(getCurrentProcessName(context));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.errorAlways(logTag, strings[30]);
			return false;
		}
	}

	/**
	 * Returns true if this package has any Activity running in a process other than its default process.
	 */
	public static boolean hasActivityInOtherProcess(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// A null activities array is treated as empty, which gives false.
			for (ActivityInfo activityInfo : packageInfo.activities == null ? new ActivityInfo[0] : packageInfo.activities)
			{
				if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName))
				{
					return true;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.errorAlways(logTag, strings[6]);
			// When the package info can't be read, callers get true.
			return true;
		}

		return false;
	}

	/**
	 * Returns the process name of the current process, or an empty string if it can't be found.
	 */
	public static String getCurrentProcessName(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[45]);
		List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
		if (apps == null)
		{
			Logger.warningAlways(logTag, strings[46]);
			return "";
		}

		// Finds the current process by matching its pid against the running-process list; no match
		// logs and gives an empty string.
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo appProcess : apps)
		{
			if (appProcess.pid == pid)
			{
				return appProcess.processName;
			}
		}

		Logger.warningAlways(logTag, strings[44]);
		return "";
	}

	/**
	 * Get the process name of the service that has the given servicename.
	 */
	public static String getServiceProcessName(Context context, String serviceName)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (packageInfo != null && packageInfo.services != null)
			{
				for (ServiceInfo serviceInfo : packageInfo.services)
				{
					// Matches on the fully qualified ServiceInfo.name and returns the first
					// match's processName; with no match the method logs and returns "".
					if (serviceInfo.name != null && serviceInfo.name.equals(serviceName))
					{
						return serviceInfo.processName;
					}
				}
			}
			Logger.warningAlways(logTag, strings[27] + serviceName + strings[28]);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.errorAlways(logTag, strings[29]);
		}

		return "";
	}

	public static String getAppVersionName(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			Logger.errorThrowable(logTag, strings[1], e);
			// On lookup failure the value returned comes from the string table instead of the
			// manifest.
			return strings[2];
		}
	}

	public static String getDeviceModel()
	{
		String manufacturer = Build.MANUFACTURER;
		// Only the first letter is capitalised, e.g. manufacturer "acme" and model "X1" give "Acme
		// X1"; an empty MANUFACTURER would make charAt(0) throw.
		if (Character.isLowerCase(manufacturer.charAt(0)))
		{
			manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
		}
		return manufacturer + " " + Build.MODEL;
	}

	public static String getApiLevel()
	{
		return Integer.toString(Build.VERSION.SDK_INT);
	}

	public static boolean isExplicitlyEnabled(Activity activity)
	{
		if (activity == null) {
			// A null activity gives false; otherwise only the annotation lookup on the activity's
			// runtime class decides.
			return false;
		}

		Class clazz = activity.getClass();
		return clazz.isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
	}

	public static void runOnMainThread(NamedRunnable clock)
	{
		// With a handler the runnable runs on the main thread; with none it runs on a
		// ThreadPools.defaultExecutor thread instead.
		DispatchRunnable dispatchRunnable = new DispatchRunnable(clock);

		if (mainHandler != null)
		{
			mainHandler.post(dispatchRunnable);
		}
		else
		{
			ThreadPools.defaultExecutor.submit(dispatchRunnable);
		}
	}

	public static File getExternalFile()
	{
		// Disk writes are allowed under StrictMode while the path is built, and the finally block
		// restores the previous policy even if the lookup throws.
		final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
		try
		{
			return new File(Environment.getExternalStorageDirectory(), strings[26]);
		}
		finally
		{
			StrictMode.setThreadPolicy(policy);
		}
	}

	public static void setThreadStatsTag()
	{
		// move the tag out of the reserved range -256 to -1
		int threadStatsTag = (int) Thread.currentThread().getId();
		// The id is cast to int, which can come out negative; for example -250 steps to -150, then
		// -50, then 50, where the loop stops.
		while (threadStatsTag >= -256 && threadStatsTag <= -1)
		{
			threadStatsTag += 100;
		}
		TrafficStats.setThreadStatsTag(threadStatsTag);
	}

	static
	{
		// This block runs after the strings initializer because it comes later in the class, so
		// the table entries it reads are already decoded.
		firstLaunch = null;
		appUpdated = null;

		certificateMarkers = new HashSet<String>(Arrays.asList(
				strings[52],
				strings[53],
				strings[51]
		));

		Handler h = null;

		// We want this to assign null if we're unable to get a handler.
		if (Looper.getMainLooper() != null)
		{
			h = new Handler(Looper.getMainLooper());
		}

		mainHandler = h;
	}
}

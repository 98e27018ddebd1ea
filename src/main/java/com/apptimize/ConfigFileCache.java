/*
 * Keeps per-installation state that decides whether local logging is on and which cached config
 * label gets reported. On API 19 and newer, and only when debug or process naming is requested,
 * the constructor finds the process name and opens two stores keyed by it. It then reads and
 * deletes a one-token cache file, fills cachedVersion from that file or from the two snapshots,
 * and loads opted-out and flagged installation-id sets from PreferenceStore. Later,
 * applyRemoteSettings can turn logging on, log prefixes lines using this state, and
 * sendPendingEvents reports the snapshot and label through the error reporter.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFileCache {
    private static final String[] strings;
    private static final String logTag = ConfigFileCache.class.getSimpleName();
    private final Context appContext;
    /**
     * Label attached to log lines and error reports; it stays null unless the constructor finds a
     * cache file or one of the snapshot conditions holds.
     */
    private String cachedVersion;
    private final File cacheFile;
    /**
     * Store opened under the config key; sendPendingEvents reports it once and then sets it to
     * null.
     */
    public Store configSnapshot;
    public Store fallbackSnapshot;
    /**
     * Empty unless requireProcessName is set and this process is found; the key and file-name
     * helpers branch on it.
     */
    private String processName;
    /**
     * Guarded by this object's monitor in isEnabled, setEnabled and applyRemoteSettings.
     */
    private boolean enabled = false;
    /**
     * True when this installation id is in the flagged set, from stored preferences or from remote
     * settings; it picks the log prefix.
     */
    private boolean flagged = false;

    public ConfigFileCache(Context context, SdkComponents appContext, boolean requireProcessName, boolean isDebug) {
        this.processName = "";
        this.configSnapshot = null;
        this.fallbackSnapshot = null;
        this.cachedVersion = null;
        this.enabled = false;
        this.flagged = false;
        this.appContext = context.getApplicationContext();
        this.debugMode = isDebug;
        // Without debug and process naming no files are touched: logging is on and cacheFile stays
        // null.
        if (!isDebug && !requireProcessName) {
            this.cacheFile = null;
            this.optedOut = false;
            this.cachedVersion = null;
            this.flagged = false;
            this.enabled = true;
            return;
        }
        // Below API 19 the same no-file setup applies, plus a warning.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.cacheFile = null;
            this.optedOut = false;
            this.cachedVersion = null;
            this.flagged = false;
            this.enabled = true;
            Apptimize.logWarning(strings[33]);
            return;
        }
        // Matches this process id against the running processes to learn its name; any failure,
        // including a null process list, leaves the name empty.
        if (requireProcessName) {
            try {
                int myPid = android.os.Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(strings[26]);
                Iterator<ActivityManager.RunningAppProcessInfo> it = activityManager.getRunningAppProcesses().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo next = it.next();
                    if (next.pid == myPid) {
                        this.processName = next.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // The process name stays empty.
            }
        }
        // Both stores are keyed through the process name, so separate processes get separate
        // stores when the name is known.
        this.configSnapshot = StoreFiles.openStore(context, appContext, getConfigKey());
        if (this.configSnapshot != null) {
            Logger.debugLocal(logTag, strings[30] + this.configSnapshot.getTimestamp().getTime() + " " + this.configSnapshot.getTimestamp() + strings[32] + this.configSnapshot.getDetails());
        }
        this.fallbackSnapshot = StoreFiles.openWritableStore(context, appContext, getSecondaryKey());
        if (this.fallbackSnapshot != null) {
            Logger.debugLocal(logTag, strings[31] + this.fallbackSnapshot.getTimestamp().getTime() + " " + this.fallbackSnapshot.getTimestamp());
        }
        // Disk reads are allowed on this thread only while the cache file is built and read, and
        // the old policy comes back even if reading throws.
        StrictMode.ThreadPolicy allowThreadDiskReads = StrictMode.allowThreadDiskReads();
        try {
            this.cacheFile = new File(context.getCacheDir(), getCacheFileName());
            this.cachedVersion = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskReads);
        }
        // A found cache file is used once: its token becomes the label, the id is recorded, and
        // the file is deleted so the next start does not read it again.
        if (this.cachedVersion != null) {
            recordCurrentId();
            this.cacheFile.delete();
        }
        // Checks the first piece of the snapshot details against a table entry; a match replaces
        // any label taken from the cache file.
        if (this.configSnapshot != null && this.configSnapshot.getDetails() != null && this.configSnapshot.getDetails().length() > 0 && this.configSnapshot.getDetails().split("").length > 0 && this.configSnapshot.getDetails().split("")[0].equals(strings[28])) {
            this.cachedVersion = strings[34];
            recordCurrentId();
        }
        // The config snapshot is less than a minute newer than the fallback snapshot.
        if (this.cachedVersion == null && this.configSnapshot != null && this.fallbackSnapshot != null && this.configSnapshot.getTimestamp().getTime() < this.fallbackSnapshot.getTimestamp().getTime() + DateUtils.MINUTE_IN_MILLIS) {
            // This case gets its own label only when no earlier step set one.
            this.cachedVersion = strings[24];
            recordCurrentId();
        }
        // Both sets hold installation ids; whether this device's id is present decides opt-out and
        // whether logging starts enabled.
        Set<String> optedOutIds = loadStoredSet(strings[27]);
        this.optedOut = optedOutIds.contains(InstallationId.get());
        Logger.debugLocal(logTag, strings[23] + this.optedOut + strings[25] + optedOutIds);
        Set<String> flaggedIds = loadStoredSet(strings[29]);
        this.flagged = flaggedIds.contains(InstallationId.get());
        this.enabled = this.flagged;
    }

    /**
     * Returns the first token of the cache file, or null if the file is missing, empty or
     * unreadable; it expects cacheFile to be set, which happens only on the constructor's full
     * path.
     */
    public String readCacheFile() {
        if (!this.cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String next = null;
        try {
            scanner = new Scanner(this.cacheFile, strings[40]);
            next = scanner.useDelimiter(strings[39]).next();
        } catch (Exception e) {
            Logger.debugLocal(logTag, strings[41] + e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return next;
    }

    /**
     * Adds this installation id to a stored id set and writes the set back as a JSON array; the
     * HashSet keeps each id once.
     */
    private void recordCurrentId() {
        String label = InstallationId.get();
        Logger.warningAlways(logTag, strings[6] + this.cachedVersion);
        Set<String> recordedIds = loadStoredSet(strings[5]);
        recordedIds.add(label);
        saveStoredValue(strings[7], new JSONArray((Collection) recordedIds).toString());
    }

    /**
     * Parses two id sets from the remote settings and persists one of them; the finally block
     * means an id match still turns logging on if saving throws. For example, if logging was off
     * and this id is listed, enabled and flagged both become true and onLoggingEnabled runs once;
     * a second call with the same JSON finds enabled already true and skips the callback.
     */
    public void applyRemoteSettings(JSONObject remoteSettingsJSON) {
        Set<String> flaggedIds = parseSet(remoteSettingsJSON, strings[9]);
        try {
            Set<String> savedIds = parseSet(remoteSettingsJSON, strings[10]);
            saveStoredValue(strings[8], new JSONArray((Collection) savedIds).toString());
        } finally {
            if (flaggedIds.contains(InstallationId.get())) {
                boolean wasDisabled = false;
                synchronized (this) {
                    if (!this.enabled) {
                        wasDisabled = true;
                    }
                    this.enabled = true;
                    this.flagged = true;
                }
                // The callback runs outside the lock and only on the off-to-on change.
                if (wasDisabled) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    /**
     * Includes the installation id, and the process name when known, so each process and
     * installation gets its own cache file.
     */
    private String getCacheFileName() {
        if (this.processName.equals("")) {
            return strings[21] + InstallationId.get();
        }
        return strings[22] + this.processName + "" + InstallationId.get();
    }

    /**
     * Config store key, with the process name appended when it is known.
     */
    private String getConfigKey() {
        if (this.processName.equals("")) {
            return strings[0];
        }
        return strings[1] + this.processName;
    }

    private String getFallbackKey() {
        return strings[38];
    }

    /**
     * Secondary store key, built the same way as the config key.
     */
    private String getSecondaryKey() {
        if (this.processName.equals("")) {
            return strings[36];
        }
        return strings[35] + this.processName;
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private final boolean debugMode;

    /**
     * Returns false and writes nothing while disabled. Otherwise it picks a prefix in the order
     * flagged, then debug, then default, appends the label when there is one, and sends the line
     * to the Logger method for the level. Unknown levels are dropped but still return true.
     */
    public boolean log(ApptimizeOptions.LogLevel level, String source, String text) {
        String prefix;
        if (!isEnabled()) {
            return false;
        }
        if (this.flagged) {
            prefix = strings[17] + InstallationId.get() + strings[15];
        } else if (this.debugMode) {
            prefix = strings[14];
        } else {
            prefix = strings[18];
        }
        String versionPart = this.cachedVersion != null ? strings[13] + this.cachedVersion + "" : "";
        String str = prefix + versionPart + strings[16] + text;
        switch (level) {
            case VERBOSE:
                Logger.verboseAlwaysLocal(source, str);
                return true;
            case DEBUG:
                Logger.debugAlwaysLocal(source, str);
                return true;
            case INFO:
                Logger.infoAlwaysLocal(source, str);
                return true;
            case ERROR:
                Logger.errorAlwaysLocal(source, str);
                return true;
            case WARNING:
                Logger.warningAlwaysLocal(source, str);
                return true;
            default:
                return true;
        }
    }

    /**
     * Writes data to the cache file in the table's charset and returns true only when write, flush
     * and close all succeed. IOExceptions give false, other throwables are rethrown after closing,
     * and the thread policy is restored in every case.
     */
    public synchronized boolean writeCacheFile(String data) {
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(this.cacheFile);
                byte[] bytes = data.getBytes(strings[37]);
                fileOutputStream.write(bytes, 0, bytes.length);
                fileOutputStream.flush();
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
                return true;
            } catch (IOException e) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        return false;
                    }
                }
                return false;
            } catch (Throwable thrown) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                        return false;
                    }
                }
                throw thrown;
            }
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * Deletes the cache file with disk writes allowed for this call only; the result of delete is
     * ignored.
     */
    public synchronized void deleteCacheFile() {
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            this.cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    /**
     * True only when the installation is neither opted out nor enabled for logging.
     */
    public synchronized boolean isActive() {
        return !this.optedOut && !this.enabled;
    }

    /**
     * Reads a JSON array of strings from PreferenceStore. No stored value gives an empty set, and
     * malformed JSON is logged and returns whatever entries were read before the error.
     */
    private synchronized Set<String> loadStoredSet(String storeid) {
        HashSet hashSet;
        hashSet = new HashSet();
        String load = PreferenceStore.getInstance().getString(this.appContext, storeid, null);
        if (load != null) {
            try {
                JSONArray jSONArray = new JSONArray(load);
                for (int i = 0; i != jSONArray.length(); i++) {
                    hashSet.add(jSONArray.getString(i));
                }
            } catch (JSONException e) {
                Logger.errorThrowable(logTag, strings[20], e);
            }
        }
        return hashSet;
    }

    private synchronized void saveStoredValue(String storeid, String json) {
        PreferenceStore.getInstance().putString(this.appContext, storeid, json);
    }

    /**
     * Collects the string entries of the named array. A missing or non-array key gives an empty
     * set, and a failing entry is logged and skipped while the rest are still read.
     */
    private static Set<String> parseSet(JSONObject remoteSettingsJSON, String id) {
        HashSet hashSet = new HashSet();
        JSONArray optJSONArray = remoteSettingsJSON.optJSONArray(id);
        if (optJSONArray != null) {
            for (int i = 0; i != optJSONArray.length(); i++) {
                try {
                    hashSet.add(optJSONArray.getString(i));
                } catch (JSONException e) {
                    Logger.errorThrowable(logTag, strings[19], e);
                }
            }
        }
        return hashSet;
    }

    private final boolean optedOut;

    /**
     * Reports the config snapshot, with its details when they are non-empty, and clears it so a
     * later call skips it. It then reports the label if one is set, and reports the opt-out state
     * only when there is no label.
     */
    public void sendPendingEvents(SdkComponents appContext) {
        if (this.configSnapshot != null) {
            HashMap hashMap = new HashMap();
            if (this.configSnapshot.getDetails() != null && this.configSnapshot.getDetails().length() > 0) {
                hashMap.put(strings[12], this.configSnapshot.getDetails());
            }
            appContext.getErrorReporter().reportWithParams(ErrorCode.STORE_SNAPSHOT, hashMap);
            this.configSnapshot = null;
        }
        if (this.cachedVersion != null && this.cachedVersion.length() != 0) {
            HashMap hashMap = new HashMap();
            hashMap.put(strings[11], this.cachedVersion);
            appContext.getErrorReporter().reportWithParams(ErrorCode.CACHE_STATE, hashMap);
            return;
        }
        if (this.optedOut) {
            appContext.getErrorReporter().report(ErrorCode.CACHE_STATE);
        }
    }

    /**
     * Opens each file in the files directory whose name starts with one of three table prefixes
     * through StoreFiles.openStore and discards the result; a null listing from an unreadable
     * directory is skipped.
     */
    public static void cleanStaleFiles(Context context, SdkComponents appContext) {
        File[] files = StoreFiles.getFilesDirSafely(context).listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(strings[3]) || file.getName().startsWith(strings[2]) || file.getName().startsWith(strings[4])) {
                    StoreFiles.openStore(context, appContext, file.getName());
                }
            }
        }
    }

    public String getConfigFilePath(Context context) {
        return StoreFiles.getFileIn(context, getConfigKey()).getAbsolutePath();
    }

    public String getSecondaryFilePath(Context context) {
        // The build flag chooses external storage or the app's files directory for the fallback
        // file.
        File fileIn = BuildConfig.USE_EXTERNAL_DIR ? new File(DeviceInfo.getExternalFile(), getFallbackKey()) : StoreFiles.getFileIn(context, getFallbackKey());
        return fileIn.getAbsolutePath();
    }

    static {
        // Each entry is decoded once when the class loads, and the resulting table is shared by
        // all instances; the code refers to entries by index.
        String[] values = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        for (int index = 0; index < values.length; index++) {
            values[index] = decode(values[index]);
        }
        strings = values;
    }

    // XORs every character with a repeating five-value key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        // Interning lets equal decoded values share one instance.
        return new String(chars).intern();
    }
}

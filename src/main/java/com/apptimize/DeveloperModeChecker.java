/*
 * Decides when it is built whether developer mode is off, disabled, or waiting on a background
 * InitTask, and later reports the outcome. The constructor runs a chain of checks and only submits
 * InitTask to ThreadPools.executor when the app key matches the device signature, passing this
 * instance to the task. resolveDisabled blocks on that task once, then reads restartRequested to
 * decide whether to mark the checker disabled and persist that choice. The disabled flag and
 * initTask are shared between the two synchronized query methods.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeveloperModeChecker {
    private static final String[] messages;
    public static final String TAG = DeveloperModeChecker.class.getSimpleName();
    /**
     * Only ever set to true, either by a failed check in the constructor or by resolveDisabled
     * after a restart request.
     */
    private boolean disabled = false;
    /**
     * Non-null only from a successful constructor submission until the first resolveDisabled call
     * clears it.
     */
    private Future<?> initTask = null;
    /**
     * Atomic because InitTask holds this instance and runs on an executor thread, while
     * resolveDisabled reads the flag only after the task has finished.
     */
    final AtomicBoolean restartRequested = new AtomicBoolean(false);
    private final Context context;
    /**
     * Null whenever the constructor returned before reading the device signature.
     */
    final String signature;

    // Decodes the obfuscated message table.
    static {
        String[] strArr = new String[6];
        String[] encoded = {"", "", "", "", "", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] charArray = encoded[n].toCharArray();
            int i = 0;
            while (i < charArray.length) {
                int key;
                // The key cycles every five characters by position, so index 7 uses the case 2
                // key, 45.
                switch (i % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 103;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ key);
                i++;
            }
            strArr[n] = new String(charArray).intern();
        }
        messages = strArr;
    }

    public DeveloperModeChecker(Context context, SdkComponents sdkComponents, String serverUrl, String appKey, ApiClient apiClient, ApptimizeOptions apptimizeOptions, Properties properties) {
        this.context = context;
        // Returning here leaves disabled false and no task, so isDisabledOrPending reports false.
        if (BuildFlags.disabled || apptimizeOptions.isDeveloperModeDisabled()) {
            this.signature = null;
            return;
        }
        // Any of these three checks, including a stored boolean preference, disables the checker
        // permanently for this instance without contacting the server.
        if (ApptimizeCore.isFirstFlagEnabled(properties) || DeviceInfo.isExcluded(context, sdkComponents) || PreferenceStore.getInstance().getBoolean(context, messages[0], false)) {
            this.signature = null;
            this.disabled = true;
            return;
        }
        this.signature = DeviceInfo.getSignature(context);
        // Starts the task only when the signature has at least 12 characters and the app key ends
        // with them; for example, signature abcdefghijklmnop requires a key ending in
        // abcdefghijkl. Otherwise the checker is neither disabled nor pending.
        if (this.signature == null || this.signature.length() < 12 || appKey == null || !appKey.endsWith(this.signature.substring(0, 12))) {
            return;
        }
        this.initTask = ThreadPools.executor.submit(new InitTask(this, apiClient, serverUrl));
    }

    /**
     * Builds a checker with fixed state and no context; since initTask stays null, resolveDisabled
     * never reaches storeDisabledFlag with the null context.
     */
    public DeveloperModeChecker(boolean disabled) {
        this.signature = null;
        this.context = null;
        this.disabled = disabled;
    }

    public static void storeDisabledFlag(Context context) {
        PreferenceStore.getInstance().putBoolean(context, messages[1], true);
        Logger.debug(TAG, messages[2]);
    }

    /**
     * Returns true also while an init task is still unresolved, so callers can tell a final state
     * from a pending one without blocking.
     */
    public synchronized boolean isDisabledOrPending() {
        return this.disabled || this.initTask != null;
    }

    /**
     * Blocks until the init task finishes; interruption or task failure is only logged, and the
     * task is still treated as done.
     */
    public synchronized boolean resolveDisabled() {
        Future<?> future = this.initTask;
        if (future != null) {
            try {
                future.get();
            } catch (InterruptedException e) {
                Logger.errorThrowable(TAG, messages[4], e);
            } catch (ExecutionException e) {
                Logger.errorThrowable(TAG, messages[5], e);
            }
            // Clearing the task makes later calls return the cached flag immediately.
            this.initTask = null;
            if (this.restartRequested.get()) {
                this.disabled = true;
                storeDisabledFlag(this.context);
                // With mode 0 a restart returns without logging; otherwise, or when no restart was
                // requested, control falls through to the error log.
                if (DebugFlags.mode == 0) {
                    return this.disabled;
                }
            }
            Logger.error(TAG, messages[3] + this.signature);
        }
        return this.disabled;
    }
}

/*
 * Decides whether a method already has a frame on the current thread's stack. Once config is
 * started, each thread's first stack snapshot is cached in stackCache under the instance lock and
 * reused by later checks on that thread; otherwise a fresh trace is taken on every call. The
 * constructor registers a ReentryCacheCleanup built on this detector with config.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ReentryDetector {
    private static String logTag;

    private static final String ignoredName;

    // decodes the obfuscated method name
    static {
        int[] key = {3, 9, 83, 112, 40};
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        ignoredName = new String(chars).intern();
        logTag = ReentryDetector.class.getSimpleName();
    }

    private SdkComponents config;
    HashMap<Thread, StackTraceElement[]> stackCache = new HashMap<Thread, StackTraceElement[]>();

    public ReentryDetector(SdkComponents config) {
        this.config = config;
        this.config.addRunnable(new ReentryCacheCleanup(this));
    }

    /**
     * iterate through stack trace and determine if the method in question
     * already exists within the current call
     */
    public boolean isReentrant(Method method) {
        boolean toggle = MethodHook.toggle;
        StackTraceElement[] fallback = null;
        Thread player = Thread.currentThread();

        // The snapshot is taken and cached even when the method name is the ignored one.
        if (config.isStarted()) {
            synchronized (this) {
                if (stackCache != null) {
                    fallback = stackCache.get(player);
                    if (fallback == null) {
                        fallback = player.getStackTrace();
                        stackCache.put(player, fallback);
                    }
                }
            }
        }
        if (fallback == null) {
            fallback = player.getStackTrace();
        }

        // Methods with this name always report false, whatever the stack holds.
        if (method.getName().equals(ignoredName)) {
            return false;
        }

        for (StackTraceElement stackTraceElement : fallback) {
            // Matches on class name and method name only, so any overload counts; frames from
            // LogSettings are skipped unless toggle is set.
            if ((!stackTraceElement.getClassName().
                            equals(LogSettings.class.getName())
                            || toggle) &&
                    stackTraceElement.getClassName().
                            equals(method.getDeclaringClass().getName()) &&
                    stackTraceElement.getMethodName().equals(method.getName())) {
                return true;
            }
            // With MethodHook.toggle set, only the first frame is examined.
            if (toggle) {
                return false;
            }
        }
        return false;
    }
}

package com.apptimize;

import android.os.Looper;

// Guards the reflective walks into framework internals: one walk per thread at a time.
class ApptimizeManager {
    private static final ThreadLocal<Boolean> reflecting = new ThreadLocal<Boolean>();

    // activity hooks need the framework's main looper
    static boolean isActive() {
        return Looper.getMainLooper() != null;
    }

    static boolean startReflection() {
        if (Boolean.TRUE.equals(reflecting.get())) {
            return false;
        }
        reflecting.set(Boolean.TRUE);
        return true;
    }

    static void finishReflection() {
        reflecting.remove();
    }
}

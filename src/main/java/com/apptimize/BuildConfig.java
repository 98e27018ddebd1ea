package com.apptimize;

final class BuildConfig {
    static boolean USE_EXTERNAL_DIR;
    static boolean checkMethodCalls;
    static boolean debugEnabled;
}

/*
 * Holds two package-visible static flags, false by default, that are read through matching
 * getters.
 */
package com.apptimize;

final class LogSettings {
    static boolean pendingCallers;
    static boolean enabledAndReady;

    static boolean hasPendingCallers() {
        return pendingCallers;
    }

    static boolean isEnabledAndReady() {
        return enabledAndReady;
    }
}

package com.apptimize;

// The installation identifier that DeviceInfo last read or created
final class InstallationId {
    private static volatile String value;

    static String get() {
        return value;
    }

    static void set(String id) {
        value = id;
    }
}

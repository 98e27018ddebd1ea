package com.apptimize;

// Marker for ActivityLifecycleDispatcher's package constructor; never instantiated.
final class ApptimizeInitializerCallback {
    private ApptimizeInitializerCallback() {
    }
}

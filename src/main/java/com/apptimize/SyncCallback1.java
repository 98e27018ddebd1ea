package com.apptimize;

// Marker for SyncCallback2's package constructor; never instantiated.
final class SyncCallback1 {
    private SyncCallback1() {
    }
}

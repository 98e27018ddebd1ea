package com.apptimize;

// Called on every tick of a periodic check.
interface TaskCallback {
    void onTick();
}

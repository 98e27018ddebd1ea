package com.apptimize;

// A component whose life follows the SDK's: started, reset and stopped with it.
interface ManagedComponent {
    long getDelay();

    void start();

    void reset();

    void stop();
}

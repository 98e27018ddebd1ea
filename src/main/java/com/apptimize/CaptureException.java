package com.apptimize;

// The screen could not be captured now; the capture is retried shortly.
class CaptureException extends Exception {
    CaptureException(String message) {
        super(message);
    }
}

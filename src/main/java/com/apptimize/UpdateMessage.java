package com.apptimize;

// Hands an attribute update, its value already encoded, to the error reporter's queue
final class UpdateMessage extends NamedRunnable {
    final PendingUpdate update;
    final String key;
    final String value;

    UpdateMessage(PendingUpdate update, String key, String value) {
        this.update = update;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        ErrorReporter.logError(ApptimizeOptions.LogLevel.INFO.getTag(), key, value, null);
    }
}

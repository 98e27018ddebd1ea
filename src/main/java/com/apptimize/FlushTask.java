package com.apptimize;

/** Scheduled every few seconds: has the SDK's dispatcher write the flusher's pending events. */
final class FlushTask extends NamedRunnable {
    private final SdkComponents settings;
    private final EventFlusher flusher;

    FlushTask(SdkComponents settings, EventFlusher flusher) {
        this.settings = settings;
        this.flusher = flusher;
    }

    @Override
    public void run() {
        try {
            settings.getDispatcher().execute(new Runnable() {
                @Override
                public void run() {
                    flusher.flush();
                }
            });
        } catch (RuntimeException e) {
            // a throw would cancel the schedule; the next run tries again
            Logger.errorThrowable(EventFlusher.class.getSimpleName(), "Could not schedule the event flush", e);
        }
    }
}

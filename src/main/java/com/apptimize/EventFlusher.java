/*
 * Buffers records in memory and writes them to the lazily opened database in a single transaction,
 * either when flush is called or from a task that repeats every two seconds. start is the only way
 * to build an instance, and it schedules that task; stop cancels it. Each method other than start
 * and stop asserts it runs on the dispatcher's thread. drainTo hands the buffer to a caller's
 * transaction but leaves it filled, while clear discards it without writing.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds events until they are persisted to storage.
 */
public class EventFlusher {
    private final LazyDatabase storage;

    private final List<BaseRecord> pendingEvents;
    private ScheduledFuture<?> flushTask;
    private SdkComponents settings;

    private EventFlusher(LazyDatabase storage, SdkComponents settings) {
        this.pendingEvents = new LinkedList<>();
        this.storage = storage;
        this.settings = settings;
    }

    public static EventFlusher start(LazyDatabase storage, SdkComponents settings, ScheduledExecutorService executor) {
        EventFlusher flusher = new EventFlusher(storage, settings);
        // The first run comes 2000 ms after start, and each later run 2000 ms after the previous
        // one finishes, so a slow write never overlaps the next run.
        flusher.flushTask = executor.scheduleWithFixedDelay(new FlushTask(settings, flusher), 2000, 2000, TimeUnit.MILLISECONDS);
        return flusher;
    }

    public synchronized void stop() {
        // Passing false lets a flush that is already running finish instead of interrupting it
        // mid-transaction.
        this.flushTask.cancel(false);
    }

    /**
     * Adds an event to the list of pending events.
     */
    public synchronized void addEvent(BaseRecord event) {
        this.settings.getDispatcher().assertOnThread();
        pendingEvents.add(event);
    }

    /**
     * Returns the number of pending events.
     */
    public synchronized int pendingCount() {
        this.settings.getDispatcher().assertOnThread();
        return pendingEvents.size();
    }

    /**
     * Persists pending events to disk.
     */
    public synchronized void flush() {
        this.settings.getDispatcher().assertOnThread();
        if (!pendingEvents.isEmpty()) {
            // The database write happens on the calling thread, so disk writes are allowed for
            // this block; the previous policy returned here is restored in the outer finally even
            // if the write throws.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
            try {
                EventTransaction transaction = storage.getDatabase().beginTransaction();
                try {
                    transaction.onBatchLoaded(pendingEvents);
                    // markSuccessful must come before end for the batch to be committed; if
                    // onBatchLoaded throws, end runs without it.
                    transaction.markSuccessful();
                } finally {
                    transaction.end();
                }
            } finally {
                StrictMode.setThreadPolicy(oldPolicy);
            }
            // Cleared only after the transaction returns normally, so if the write throws the
            // events stay pending for the next attempt.
            pendingEvents.clear();
        }
    }

    /**
     * Writes pending events to the provided transaction.
     */
    public void drainTo(EventTransaction transaction) {
        this.settings.getDispatcher().assertOnThread();
        if (!pendingEvents.isEmpty()) {
            transaction.onBatchLoaded(pendingEvents);
        }
    }

    /**
     * Clears out the list of pending events without writing them to disk.
     */
    public void clear() {
        this.settings.getDispatcher().assertOnThread();
        pendingEvents.clear();
    }
}

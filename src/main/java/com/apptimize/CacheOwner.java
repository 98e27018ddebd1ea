/*
 * Collects lines in a shared in-memory writer and queues a background StreamFlushTask, using
 * flushPending to avoid queuing a task for every line.
 */
package com.apptimize;

import java.io.CharArrayWriter;
import java.io.Writer;

class CacheOwner {
    static final String logTag = CacheOwner.class.getSimpleName();
    static TaskMonitor taskMonitor;
    private static final CacheOwner instance = new CacheOwner();

    interface TaskMonitor {
        void taskStarted(Object task);

        void taskFinished();
    }

    final Writer primaryStream = new CharArrayWriter();
    Writer secondaryStream;
    volatile boolean flushPending;

    static void record(String line) {
        synchronized (instance.primaryStream) {
            try {
                // A failed write is logged and the line is lost; record never throws.
                instance.primaryStream.write(line + '\n');
            } catch (java.io.IOException e) {
                Logger.warningAlwaysLocalThrowable(logTag, line, e);
            }
        }
        // Once the flag is set, further lines only go into the buffer and no other task is queued.
        if (!instance.flushPending) {
            instance.flushPending = true;
            ThreadPools.BACKGROUND.submit(new StreamFlushTask(instance));
        }
    }
}

/*
 * Runs the callbacks queued in ImageCache.callbacksById under one batch number, removing the batch
 * from the map first so a second run finds nothing.
 */
package com.apptimize;

import java.util.List;

class BatchFlushTask extends NamedRunnable {
    final int batchNumber;

    final ImageCache owner;

    BatchFlushTask(ImageCache imageCache, int batchNumber) {
        owner = imageCache;
        this.batchNumber = batchNumber;
    }

    @Override
    public void run() {
        // The static flag is read once, before the loop; if it was true, only the first task of
        // the batch runs before returning.
        boolean intermediateCheckForMultiThreading = ImageCache.enabled;
        List<NamedRunnable> tasksToRun = owner.callbacksById.remove(batchNumber);
        // A null result means the batch was already flushed or never queued.
        if (tasksToRun == null) {
            return;
        }
        for (NamedRunnable task : tasksToRun) {
            task.run();
            if (intermediateCheckForMultiThreading) {
                return;
            }
        }
    }
}

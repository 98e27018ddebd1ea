package com.apptimize;

import java.util.List;

class BatchFlushTask extends NamedRunnable {
    final int val$batchNumber;

    final ImageCache owner;

    BatchFlushTask(ImageCache imageCache, int batchNumber) {
        owner = imageCache;
        val$batchNumber = batchNumber;
    }

    @Override
    public void run() {
        boolean intermediateCheckForMultiThreading = ImageCache.enabled;
        List<NamedRunnable> tasksToRun = owner.callbacksById.remove(val$batchNumber);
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

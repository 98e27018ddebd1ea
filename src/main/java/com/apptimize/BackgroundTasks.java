/*
 * A shared scheduler with one thread, so its tasks run one at a time.
 */
package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class BackgroundTasks {
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
}

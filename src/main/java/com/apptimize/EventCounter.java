/*
 * Coalesces counts per key. Each increment adds into a pending sum, and only an increment that
 * finds no pending sum for its key schedules a delivery on the executor. That delivery removes the
 * sum and passes it by reflection to the method bound to the key on the target, so calls made
 * before the delivery runs are folded into one invocation.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

// Adds up counts per key and hands each sum to the method bound to the key
public class EventCounter {
    private static final String TAG = EventCounter.class.getSimpleName();

    private final Object target;
    private final Map<String, Method> callbacks;
    private final Executor executor;
    private final Map<String, Integer> pending = new HashMap<>();

    EventCounter(Object target, Map<String, Method> callbacks, Executor executor) {
        this.target = target;
        this.callbacks = new HashMap<>(callbacks);
        this.executor = executor;
    }

    public void increment(final String key, Integer delta) {
        synchronized (pending) {
            Integer sum = pending.get(key);
            // A null delta counts as 0, so increment(key, null) still schedules a delivery when no
            // sum is pending.
            pending.put(key, (sum == null ? 0 : sum) + (delta == null ? 0 : delta));
            if (sum != null) {
                return; // a delivery is already on its way
            }
        }
        // Scheduled outside the lock, so an executor that runs the task at once can take the lock
        // again in deliver.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(key);
            }
        });
    }

    private void deliver(String key) {
        Integer sum;
        synchronized (pending) {
            sum = pending.remove(key);
        }
        Method method = callbacks.get(key);
        // A key with no bound method still has its sum removed here, and the sum is dropped.
        if (method == null || sum == null) {
            return;
        }
        try {
            method.setAccessible(true);
            method.invoke(target, sum);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Logger.errorAlwaysThrowable(TAG, key, e);
        }
    }
}

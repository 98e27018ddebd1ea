package com.apptimize;

/**
 * A process's side of the channel: in one process it is handled in place, across processes through the service.
 */
abstract class ClientBase {
    public abstract int getPid();

    public abstract void bind();

    public abstract void sendEvent(String userID, String eventName, long distinctIfSameName, Object[] arguments);

    public abstract void sendMetric(String metricName, String metricValue, long metricType, Object[] args);

    public abstract void setCallback(SessionListener listener);

    public abstract void sendStart();

    public abstract void sendStop();

    public abstract void sendShutdown();
}

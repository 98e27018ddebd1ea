package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * The service's side of the channel between the processes of one app.
 */
abstract class CrossProcessChannel {
    public abstract void handleEvent(Message message);

    public abstract void cacheMessage(Message message);

    public abstract void notifyUpdate(String updatedKey, long argumentsHash);

    public abstract Messenger getMessenger();
}

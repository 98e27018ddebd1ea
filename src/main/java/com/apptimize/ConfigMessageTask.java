/*
 * Dispatches a config-service Message on msg.what to the ConfigReplyHandler's owner. Code 1
 * reschedules an update, 2 handles a report, 4 handles a failure, 3 notifies the callback and 5
 * disables the SDK; any other code goes to handleUnknown.
 */
package com.apptimize;

import android.os.Message;

class ConfigMessageTask extends NamedRunnable {

    final ConfigReplyHandler handler;
    final Message msg;

    ConfigMessageTask(ConfigReplyHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        final boolean debugMode = DebugSettings.debugMode;

        // With debugMode off, each case stops after its own work. With it on, control continues
        // into every later case, down to handleUnknown.
        switch (msg.what) {

            case 1:
                handler.owner.rescheduleUpdate(msg);
                if (!debugMode) {
                    break;
                }
            case 2:
                handler.owner.handleReport(msg);
                if (!debugMode) {
                    break;
                }
            case 4:
                handler.owner.handleFailure();
                if (!debugMode) {
                    break;
                }
            case 3:
                // With no callback there is nothing to notify, so the task returns and skips the
                // later cases, even in debug mode.
                if (handler.owner.callback == null) {
                    return;
                }
                // A nonzero arg1 selects onChanged. For example, arg1 = 1 calls onChanged and,
                // outside debug mode, skips onUnchanged.
                if (msg.arg1 != 0) {
                    handler.owner.callback.onChanged();
                    if (!debugMode) {
                        break;
                    }
                }
                handler.owner.callback.onUnchanged();
                if (!debugMode) {
                    break;
                }
            case 5:
                // The owner is marked disabled before the global Apptimize.disable call.
                handler.owner.disabled = true;
                Apptimize.disable();
                if (!debugMode) {
                    break;
                }
            default:
                handler.handleUnknown(msg);
        }
    }
}

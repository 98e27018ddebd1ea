package com.apptimize;

import android.os.Message;

class ConfigMessageTask extends NamedRunnable {

    final ConfigReplyHandler this$1;
    final Message msg;

    ConfigMessageTask(ConfigReplyHandler this$1, Message msg) {
        this.this$1 = this$1;
        this.msg = msg;
    }

    @Override
    public void run() {
        final boolean debugMode = DebugSettings.debugMode;

        switch (msg.what) {

            case 1:
                this$1.owner.rescheduleUpdate(msg);
                if (!debugMode) {
                    break;
                }
            case 2:
                this$1.owner.handleReport(msg);
                if (!debugMode) {
                    break;
                }
            case 4:
                this$1.owner.handleFailure();
                if (!debugMode) {
                    break;
                }
            case 3:
                if (this$1.owner.callback == null) {
                    return;
                }
                if (msg.arg1 != 0) {
                    this$1.owner.callback.onChanged();
                    if (!debugMode) {
                        break;
                    }
                }
                this$1.owner.callback.onUnchanged();
                if (!debugMode) {
                    break;
                }
            case 5:
                this$1.owner.disabled = true;
                Apptimize.disable();
                if (!debugMode) {
                    break;
                }
            default:
                this$1.handleUnknown(msg);
        }
    }
}

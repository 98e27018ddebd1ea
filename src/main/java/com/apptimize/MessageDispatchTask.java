/*
 * Routes a Message by msg.what to the ReplyDispatcher's service. Code 1 handles an event, 2
 * registers, 3 caches the message, 4 claims, 5 releases and 6 stops the service; other codes go to
 * handleUnknown.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends NamedRunnable {
    final ReplyDispatcher dispatcher;
    final Message msg;

    MessageDispatchTask(ReplyDispatcher dispatcher, Message msg) {
        this.dispatcher = dispatcher;
        this.msg = msg;
    }

    @Override
    public void run() {
        final boolean debugMode = DebugSettings.debugMode;

        // Outside debug mode, each case ends after its own call. With debugMode set, control falls
        // through every later case; for example, what = 4 would also release, stop and reach
        // handleUnknown.
        switch (msg.what) {
            case 1:
                dispatcher.service.handleEvent(msg);
                if (!debugMode) {
                    break;
                }
            case 2:
                dispatcher.service.register(msg);
                if (!debugMode) {
                    break;
                }
            case 3:
                dispatcher.service.cacheMessage(msg);
                if (!debugMode) {
                    break;
                }
            case 4:
                dispatcher.service.handleClaim(msg);
                if (!debugMode) {
                    break;
                }
            case 5:
                dispatcher.service.handleRelease(msg);
                if (!debugMode) {
                    break;
                }
            case 6:
                dispatcher.service.stop();
                if (!debugMode) {
                    break;
                }
            default:
                dispatcher.handleUnknown(msg);
        }
    }
}

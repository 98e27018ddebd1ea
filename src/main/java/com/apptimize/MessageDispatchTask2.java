package com.apptimize;

import org.json.JSONObject;

class MessageDispatchTask2 extends NamedRunnable {
    final JSONObject message;

    final WysiwygOwner outer;

    MessageDispatchTask2(final WysiwygOwner wysiwygOwner, final JSONObject jsonMessage) {
        outer = wysiwygOwner;
        message = jsonMessage;
    }

    @Override
    public void run() {
        outer.owner.tracker.sendOrQueue(message);
    }
}

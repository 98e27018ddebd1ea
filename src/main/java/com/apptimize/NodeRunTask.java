/*
 * Runnable that calls start on its stored EventSink when executed.
 */
package com.apptimize;

class NodeRunTask extends NamedRunnable {
    final EventSink node;

    final ViewListener owner;

    NodeRunTask(ViewListener nodeOwner, final EventSink eventSink) {
        owner = nodeOwner;
        node = eventSink;
    }

    @Override
    public void run() {
        node.start();
    }
}

package com.apptimize;

class NodeRunTask extends NamedRunnable {
    final EventSink node;

    final NodeOwner owner;

    NodeRunTask(NodeOwner nodeOwner, final EventSink eventSink) {
        owner = nodeOwner;
        node = eventSink;
    }

    @Override
    public void run() {
        node.start();
    }
}

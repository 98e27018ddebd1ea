package com.apptimize;

import android.view.View;
import android.view.ViewStub;

// Builds the nodes of a view tree and hands them what they share.
class NodeFactory {
    private final PropertyFinder finder;
    private final ActivityScheduler scheduler;
    private final Tracker tracker;

    NodeFactory(PropertyFinder finder, ActivityScheduler scheduler, Tracker tracker) {
        this.finder = finder;
        this.scheduler = scheduler;
        this.tracker = tracker;
    }

    // a node with its state taken from the parent and its subtree built
    EventSink createNode(View view, ViewNodeImpl parent, int index) {
        final ViewNodeImpl node = new ViewNodeImpl(view, parent, index, this);
        node.flush();
        return node;
    }

    // placeholders that are not inflated yet have nothing to show or change
    boolean isSupported(View view) {
        return view != null && !(view instanceof ViewStub);
    }

    PropertyFinder getPropertyFinder() {
        return finder;
    }

    ActivityScheduler getScheduler() {
        return scheduler;
    }

    Tracker getTracker() {
        return tracker;
    }
}

package com.apptimize;

import java.util.ArrayList;

class RootSessionList extends ArrayList<Session> {

    final Session rootComponent;
    final ActivityTracker tracker;

    RootSessionList(ActivityTracker tracker, Session thiz) {
        this.tracker = tracker;
        this.rootComponent = thiz;
        this.add(thiz);
    }
}

/*
 * List of attribute maps that starts with its root map as the first element and keeps its tracker.
 */
package com.apptimize;

import java.util.ArrayList;

class RootSessionList extends ArrayList<AttributeMap> {

    final AttributeMap rootComponent;
    final ActivityTracker tracker;

    RootSessionList(ActivityTracker tracker, AttributeMap thiz) {
        this.tracker = tracker;
        this.rootComponent = thiz;
        this.add(thiz);
    }
}

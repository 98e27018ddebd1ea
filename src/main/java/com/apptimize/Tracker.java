package com.apptimize;

// Receives the events of the conditions and bindings that apply to a view.
interface Tracker {
    void track(Object event);
}

package com.apptimize;

// What moved the test runner from one DataSet to the next (StateListener.onTransition).
enum Transition {
    CONFIG_RECEIVED,
    USER_CHANGED,
    RESUMED
}

package com.apptimize;

// Marker for TreeUpdateCallback's package constructor; never instantiated.
final class TreeUpdateCallbackTag {
    private TreeUpdateCallbackTag() {
    }
}

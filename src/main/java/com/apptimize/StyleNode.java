package com.apptimize;

// A node of the config tree that carries a visual change.
public interface StyleNode extends Node {
    Object getStyle();
}

package com.apptimize;

// A leaf of the config tree: the outcome chosen for a key.
public interface ResultNode extends Node {
}

package com.apptimize;

// A node of the config tree that gives a dynamic variable its value.
public interface VariableNode extends Node {
}

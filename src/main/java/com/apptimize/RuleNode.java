package com.apptimize;

// A node of the config tree that holds the conditions its children depend on.
public interface RuleNode extends Node {
}

package com.apptimize;

// A node of the config tree that carries one SDK parameter value.
public interface SdkParametersEntry extends Node {
    Object getValue();
}

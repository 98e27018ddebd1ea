package com.apptimize;

// Code-block test: subclasses add one public no-argument method per variant
public abstract class ApptimizeTest {
    public abstract void baseline();
}

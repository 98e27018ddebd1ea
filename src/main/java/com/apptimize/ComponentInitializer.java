/*
 * Declares ten abstract initialization steps for subclasses to implement, alongside a static
 * sequence counter shared by all of them.
 */
package com.apptimize;

abstract class ComponentInitializer {
    static int sequence;

    abstract void initFirst();
    abstract void initSecond();
    abstract void initThird();
    abstract void initFourth();
    abstract void initFifth();
    abstract void initSixth();
    abstract void initSeventh();
    abstract void initEighth();
    abstract void initNinth();
    abstract void initTenth();
}

/*
 * Runs the ComponentInitializer's ten init steps in a fixed order, first through tenth, as one
 * task. The static sequence counter is bumped only when NamedRunnable.debugMode is set.
 */
package com.apptimize;

class ComponentInitTask extends NamedRunnable {

    final ComponentInitializer owner;

    ComponentInitTask(ComponentInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The counter is captured before the steps, so the stored value is the entry value plus
        // one, even if a step changed the counter meanwhile.
        int version = ComponentInitializer.sequence;

        owner.initFirst();
        owner.initSecond();
        owner.initThird();
        owner.initFourth();

        owner.initFifth();
        owner.initSixth();
        owner.initSeventh();
        owner.initEighth();

        owner.initNinth();
        owner.initTenth();

        if (NamedRunnable.debugMode) {
            version++;
            ComponentInitializer.sequence = version;
        }

    }

}

package com.apptimize;

// Holds the last config group received from the server
public class DataStore {
    private ExperimentGroup group;

    public DataStore(ExperimentGroup initial) {
        this.group = initial;
    }

    public synchronized ExperimentGroup getGroup() {
        return group;
    }

    public synchronized void saveGroup(ExperimentGroup group) {
        this.group = group;
    }
}

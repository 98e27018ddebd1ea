/*
 * Opens the DatabaseManager's writable database and keeps openingForWrite set while that call
 * runs.
 */
package com.apptimize;

class DatabaseWritableTask extends NamedRunnable {

    final DatabaseSetupTask setupTask;

    DatabaseWritableTask(DatabaseSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public void run() {
        // The flag is cleared only if getWritableDatabase returns normally; an exception leaves it
        // true.
        setupTask.owner.openingForWrite = true;
        setupTask.owner.getWritableDatabase();
        setupTask.owner.openingForWrite = false;
    }
}

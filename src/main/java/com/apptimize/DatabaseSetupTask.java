/*
 * Queues a DatabaseWritableTask through ThreadRunner under the DatabaseManager log tag, so the
 * database is opened as a separate job.
 */
package com.apptimize;

class DatabaseSetupTask extends NamedRunnable {

    final DatabaseManager owner;

    DatabaseSetupTask(DatabaseManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ThreadRunner.execute(DatabaseManager.logTag, new DatabaseWritableTask(this));
    }
}

package com.apptimize;

/** Lazily opened storage: the database itself and the task that prepares it at start-up. */
interface LazyDatabase {
    DatabaseManager getDatabase();

    Runnable getTask();
}

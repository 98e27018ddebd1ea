/*
 * Creates the DatabaseManager lazily, on the first getDatabase call, from the stored context, type
 * and executor. Because getDatabase is synchronized, concurrent first calls build only one manager
 * and all callers share it. getTask wraps that first call in a Runnable, so the database can be
 * created on a worker thread before anything needs it.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class DatabaseHolder implements LazyDatabase {
    final Context context;
    final DatabaseType dbType;
    private DatabaseManager database;
    final ThreadPoolExecutor threadPoolExecutor;

    DatabaseHolder(Context ctx, DatabaseType dbType, ThreadPoolExecutor threadPoolExecutor) {
        this.context = ctx;
        this.dbType = dbType;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    @Override
    public synchronized DatabaseManager getDatabase() {
        if (this.database == null) {
            this.database = new DatabaseManager(this.context, this.dbType, this.threadPoolExecutor);
        }
        return this.database;
    }

    @Override
    public Runnable getTask() {
        return new Runnable() {
            @Override
            public void run() {
                getDatabase();
            }
        };
    }
}

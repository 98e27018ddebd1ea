/*
 * Wraps one SQLite transaction on the manager's writable database. The constructor begins it,
 * queries run through the owner on that same connection, and end finishes it, committing only if
 * markSuccessful was called first.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class TransactionHelper
        implements StorageSession
{
    public TransactionHelper(DatabaseManager db)
    {
        this.owner = db;
        database = db.getWritableDatabase();
        database.beginTransaction();
    }

    @Override
    public void markSuccessful()
    {
        database.setTransactionSuccessful();
    }

    @Override
    public void end()
    {
        try {
            database.endTransaction();
        } finally {
            // The handle is dropped even if endTransaction throws, so any later query passes null
            // to the owner.
            database = null;
        }
    }

    @Override
    public String queryString(String column)
    {
        return owner.querySingleColumn(database, column);
    }

    @Override
    public List<JSONObject> queryAll()
    {
        return owner.queryAllRows(database);
    }

    @Override
    public int count()
    {
        return owner.count(database);
    }

    @Override
    public JSONObject queryFirst()
    {
        return owner.queryFirstRow(database);
    }

    final DatabaseManager owner;
    protected SQLiteDatabase database;
}

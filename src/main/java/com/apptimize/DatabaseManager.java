/*
 * Stores SDK data in SQLite in two tables. One is a key/value table in which writing an existing
 * key replaces its value. The other is an events table whose autoincrement id keeps insertion
 * order. The helper methods take an open database from the caller, so the transaction and session
 * objects decide which connection and transaction each runs in. A change of schema version drops
 * both tables, losing all their data, and recreates them.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's SQLite store: a key/value table and a queue of events kept as JSON.
 * It starts opening itself for writing in the background as soon as it is made.
 */
class DatabaseManager extends SQLiteOpenHelper implements ConfigSource {
    static final String logTag = DatabaseManager.class.getSimpleName();

    /**
     * Raising this value makes onUpgrade drop and recreate both tables, losing the stored values
     * and events.
     */
    private static final int VERSION = 1;
    private static final String VALUES = "kv_values";
    private static final String EVENTS = "events";
    private static final String KEY = "k";
    private static final String VALUE = "v";
    private static final String ID = "id";
    private static final String JSON = "json";

    /** True while the start-up task opens the database. */
    volatile boolean openingForWrite;

    DatabaseManager(Context context, DatabaseType type, ThreadPoolExecutor executor) {
        // Uses the type's file name, so each DatabaseType gets its own database file; passing no
        // cursor factory means the default cursors are used.
        super(context, type.getFileName(), null, VERSION);
        // The constructor does not wait for this task, so callers may run before setup has
        // finished.
        executor.execute(new DatabaseSetupTask(this));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + VALUES + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
        db.execSQL("CREATE TABLE " + EVENTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + JSON + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + VALUES);
        db.execSQL("DROP TABLE IF EXISTS " + EVENTS);
        onCreate(db);
    }

    /** Opens a transaction; the caller must end() it. */
    public EventTransaction beginTransaction() {
        return new DatabaseCallbacks(this);
    }

    @Override
    public StorageSession openSession() {
        return new TransactionHelper(this);
    }

    void putValue(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(KEY, key);
        values.put(VALUE, value);
        // CONFLICT_REPLACE makes a put on an existing key overwrite its value instead of failing.
        db.insertWithOnConflict(VALUES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void removeValue(SQLiteDatabase db, String key) {
        db.delete(VALUES, KEY + " = ?", new String[]{key});
    }

    private void insertEvent(SQLiteDatabase db, JSONObject json) {
        ContentValues values = new ContentValues();
        values.put(JSON, json.toString());
        db.insert(EVENTS, null, values);
    }

    void addEvents(SQLiteDatabase db, List<BaseRecord> records) {
        // A record that fails to serialize is logged and skipped; the remaining records are still
        // stored.
        for (BaseRecord record : records) {
            try {
                insertEvent(db, record.toJson());
            } catch (JSONException e) {
                Logger.errorThrowable(logTag, "Could not store event " + record.getType(), e);
            }
        }
    }

    /** Replaces the stored events with the given ones. */
    void replaceEvents(SQLiteDatabase db, List<JSONObject> events) {
        // Deletes every row before inserting; the delete and the inserts are atomic only if the
        // caller runs this inside a transaction.
        db.delete(EVENTS, null, null);
        for (JSONObject json : events) {
            insertEvent(db, json);
        }
    }

    int count(SQLiteDatabase db) {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db, EVENTS);
    }

    List<JSONObject> queryAllRows(SQLiteDatabase db) {
        return queryEvents(db, null);
    }

    /**
     * Returns the oldest event by id, or null when the table is empty or its first row is
     * unreadable.
     */
    JSONObject queryFirstRow(SQLiteDatabase db) {
        List<JSONObject> rows = queryEvents(db, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<JSONObject> queryEvents(SQLiteDatabase db, String limit) {
        List<JSONObject> result = new ArrayList<>();
        // Ordered by ascending id, so events come back in insertion order; a null limit returns
        // every row.
        Cursor cursor = db.query(EVENTS, new String[]{JSON}, null, null, null, null, ID, limit);
        try {
            while (cursor.moveToNext()) {
                try {
                    // A row that is not valid JSON is skipped, so the list can be shorter than
                    // count().
                    result.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Logger.errorThrowable(logTag, "Skipping unreadable event", e);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The value stored under the key, or null. */
    String querySingleColumn(SQLiteDatabase db, String key) {
        Cursor cursor = db.query(VALUES, new String[]{VALUE}, KEY + " = ?", new String[]{key}, null, null, null);
        try {
            // The key is the primary key, so at most one row can match.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}

/*
 * Opens the helper's database and begins a transaction in the constructor, and every read goes
 * through the helper on that same database inside that transaction. Callers must call commit and
 * then close; ending without commit leaves the transaction unsuccessful, so SQLite rolls it back.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

/** A transaction on the event database; {@link #commit()} marks it successful and {@link #close()} ends it. */
public class DatabaseCursor implements EventCursor {
    final SQLiteDatabase database;
    private final EventDatabaseHelper helper;

    public DatabaseCursor(EventDatabaseHelper helper) {
        this.helper = helper;
        this.database = helper.openDatabase();
        // Because the transaction begins here, every cursor must be closed or the transaction
        // stays open on this thread.
        database.beginTransaction();
    }

    @Override
    public String getValue(String key) {
        return helper.getValue(database, key);
    }

    @Override
    public List<JSONObject> readAll() {
        return helper.loadEvents(database);
    }

    @Override
    public JSONObject readFirst() {
        return helper.loadFirstEvent(database);
    }

    @Override
    public int count() {
        return helper.countEvents(database);
    }

    @Override
    public void commit() {
        database.setTransactionSuccessful();
    }

    @Override
    public void close() {
        database.endTransaction();
    }
}

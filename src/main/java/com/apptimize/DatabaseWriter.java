/*
 * Adds key/value and event writes to the cursor's transaction; they take effect only when commit
 * is called before close.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseWriter extends DatabaseCursor implements StoreWriter {
    /**
     * Kept here as well because the parent's helper field is private.
     */
    final EventDatabaseHelper helper;

    public DatabaseWriter(final EventDatabaseHelper helper) {
        super(helper);
        this.helper = helper;
    }

    @Override
    public void putValue(String key, String value) {
        helper.putValue(database, key, value);
    }

    @Override
    public void removeValue(String key) {
        helper.removeValue(database, key);
    }

    @Override
    public void addEvents(List<EventRecord> events) {
        helper.addEvents(database, events);
    }

    @Override
    public void deleteEvents(List<JSONObject> events) {
        helper.deleteEvents(database, events);
    }
}

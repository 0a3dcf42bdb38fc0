package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Reads from an event database whose file does not exist yet: it holds nothing, and nothing is created. */
public class EmptyCursor implements EventCursor {
    public EmptyCursor(EventDatabaseHelper helper) {
    }

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public List<JSONObject> readAll() {
        return new ArrayList<JSONObject>();
    }

    @Override
    public JSONObject readFirst() {
        return null;
    }

    @Override
    public int count() {
        return 0;
    }

    @Override
    public void commit() {
    }

    @Override
    public void close() {
    }
}

package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class EventSinkAdapter extends FallbackStorage implements Queue {
    final EventDatabaseHelper helper;

    public EventSinkAdapter(final EventDatabaseHelper helper) {
        super(helper);
        this.helper = helper;
    }

    @Override
    public void putValue(String likelyKey, String value) {
        helper.putValue(database, likelyKey, value);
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
    public void sendJson(List<JSONObject> jsonObjects) {
        helper.sendJson(database, jsonObjects);
    }
}

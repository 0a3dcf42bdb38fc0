package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** A write transaction on a {@link StorageProvider}; nothing is kept unless {@link #commit()} precedes close. */
public interface StoreWriter extends EventCursor {
    void putValue(String key, String value);

    void removeValue(String key);

    void addEvents(List<EventRecord> events);

    /** Deletes the stored events whose ids the given (uploaded) events carry. */
    void deleteEvents(List<JSONObject> events);
}

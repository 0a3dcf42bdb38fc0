/*
 * Cursor over stored events: reads one or all as JSON, counts them, then commits and closes.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventCursor {
    String getValue(String key);

    List<JSONObject> readAll();

    void close();

    JSONObject readFirst();

    int count();

    void commit();
}

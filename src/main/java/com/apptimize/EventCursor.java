package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventCursor {
    String getValue(String columnName);

    List<JSONObject> readAll();

    void close();

    JSONObject readNext();

    int count();

    void commit();
}

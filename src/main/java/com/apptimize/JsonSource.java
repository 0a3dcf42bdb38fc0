package com.apptimize;

import org.json.JSONObject;

/** Something that can be read as a JSON object. */
abstract class JsonSource {
    JsonSource() {
    }

    public abstract JSONObject getJson();
}

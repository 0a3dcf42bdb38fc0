package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The persisted user-attribute profile of an {@link AttributeStore}: saved from its cache and loaded back into it. */
class AttributeProfileSetting extends StoredSetting<JSONObject> {
    private static final String KEY = "attributeProfile";

    final AttributeStore eventTracker;

    AttributeProfileSetting(AttributeStore eventTracker) {
        this.eventTracker = eventTracker;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return eventTracker.cache.toJson();
    }

    @Override
    public void onLoaded(JSONObject jsonObject) {
        if (jsonObject != null) {
            eventTracker.cache = AttributeProfile.read(jsonObject);
        }
    }
}

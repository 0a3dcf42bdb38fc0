package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileSetting extends StoredSetting<JSONObject> {

    private static final String[] strings = {"-\tkzgA4{\u007F-\u0000$p|", "T\u0000/}l26I\u007Fk<Y.2~9W(h:c"};
    final AttributeStore eventTracker;

    ProfileSetting(AttributeStore eventTracker) {
        this.eventTracker = eventTracker;
    }

    @Override
    public String getKey() {
        return strings[0];
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return eventTracker.cache.toJson();
    }

    @Override
    public boolean isEmpty() {
        return eventTracker.cache.snapshot().isEmpty();
    }

    @Override
    public void onLoaded(JSONObject jsonObject) {
        if (jsonObject != null) {
            Logger.info(AttributeStore.tag, strings[1]);
            eventTracker.cache = AttributeProfile.read(jsonObject);
        }
    }

}

package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One visual change of a {@link VisualChange}: a {@link PropertyMapping} that sets a view property, or a
 * {@link Condition} that fires its event on a view event. Each carries the event sent when it applies.
 */
public class Item {
    static final String EVENT = "event";
    static final String TYPE = "type";
    static final String KEY = "key";
    static final String VALUE = "value";
    static final String QUALIFIER = "qualifier";

    Object event;

    static Item fromJson(JSONObject json) throws JSONException {
        Item item;
        if (json.has(TYPE)) {
            item = new Condition(json.getString(TYPE));
        } else {
            item = new PropertyMapping(json.getString(KEY), json.opt(VALUE), json.optString(QUALIFIER, null));
        }
        item.event = json.opt(EVENT);
        return item;
    }

    public Object getEvent() {
        return event;
    }

    public String describe() {
        return getClass().getSimpleName() + "(" + event + ")";
    }
}

/*
 * Event record that takes a name and a data map from its builder and adds both to the JSON that
 * the base record writes.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A status event, with its data. */
public class KeyedRequest extends EventRecord {
    final String name3;
    final Map<String, Object> data;

    public KeyedRequest(KeyedBuilder<?> builder) {
        super(builder);
        this.name3 = builder.name3;
        this.data = builder.params3;
    }

    /**
     * The builder starts with a null context.
     */
    static KeyedRequestBuilder create() {
        return new KeyedRequestBuilder(null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // putOpt leaves the key out when name3 is null, and data is likewise skipped when it is
        // null.
        json.putOpt("name3", name3);
        if (data != null) {
            // The map is converted when the JSON is written, so later changes to the builder's map
            // show up.
            json.put("data", JsonUtils.toJsonObject(data));
        }
        return json;
    }
}

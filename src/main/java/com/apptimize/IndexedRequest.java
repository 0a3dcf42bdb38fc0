/*
 * Event record that adds an integer index to the base event JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An event that carries an index. */
public class IndexedRequest extends EventRecord {
    final int index;

    public IndexedRequest(IndexedBuilder<?> builder) {
        super(builder);
        this.index = builder.index;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // Written on every call, including when the index is 0.
        json.put("index", index);
        return json;
    }
}

package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An event that reports sampling limits: how many events and how many bytes. */
public class SamplingEvent extends EventRecord {
    final long maxCount;
    final long maxBytes;

    public SamplingEvent(SamplingBuilder<?> builder) {
        super(builder);
        this.maxCount = builder.maxCount;
        this.maxBytes = builder.maxBytes;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("maxCount", maxCount);
        json.put("maxBytes", maxBytes);
        return json;
    }
}

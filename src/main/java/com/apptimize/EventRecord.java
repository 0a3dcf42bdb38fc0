/*
 * Copies a builder's fields at construction, gives each record the next value of a shared counter,
 * and serializes the record to JSON, with helpers for id lists and time triples.
 */
package com.apptimize;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event built by a {@link RequestBuilder}. Each record has an id that is unique on this device, under
 * which it is stored and, once uploaded, deleted.
 */
public abstract class EventRecord {
    public static boolean enabled;
    public static boolean bypass;
    public static boolean controlFlag;

    private static final String KEY_ID = "id";
    /**
     * Ids start at the clock in milliseconds times 1000; for example, a clock of 5000 gives a
     * first id of 5,000,001.
     */
    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis() * 1000);

    final long id;
    final String name;
    final long start;
    final long duration;
    final long timestamp;
    final long claimNumerator;
    final long claimDenominator;
    final Map<String, Object> params;

    protected EventRecord(RequestBuilder<?, ?> builder) {
        // incrementAndGet keeps ids distinct when records are built on several threads.
        this.id = lastId.incrementAndGet();
        this.name = builder.name;
        this.start = builder.start;
        this.duration = builder.duration;
        this.timestamp = builder.timestamp;
        this.claimNumerator = builder.getClaimNumerator();
        this.claimDenominator = builder.getClaimDenominator();
        this.params = builder.getParams();
    }

    public static long getId(JSONObject json) throws JSONException {
        return json.getLong(KEY_ID);
    }

    /** The record as sent to the server; subclasses add their own fields. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ID, id);
        // The type is the runtime subclass's simple name, so each subclass reports its own type.
        json.put("type", getClass().getSimpleName());
        // putOpt leaves out the name when it is null.
        json.putOpt("name", name);
        json.put("start", start);
        json.put("duration", duration);
        json.put("timestamp", timestamp);
        json.put("claimNumerator", claimNumerator);
        json.put("claimDenominator", claimDenominator);
        // The attributes field appears only when the builder gave params.
        if (params != null) {
            json.put("attributes", JsonUtils.toJsonObject(params));
        }
        return json;
    }

    static JSONArray idsToJson(Collection<Long> ids) {
        // A null collection gives null rather than an empty array.
        return ids == null ? null : new JSONArray(ids);
    }

    static JSONArray recordsToJson(List<TimeTriple> records) throws JSONException {
        // A null list gives null rather than an empty array.
        if (records == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (TimeTriple record : records) {
            array.put(record.toJson());
        }
        return array;
    }
}

/*
 * Records when a variant was assigned as three longs. from builds a fresh snapshot, merge carries
 * one forward, and toJson and fromJson store it under the same three keys.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** That a variant was assigned: its id, and when it was first and last recorded. */
public class VariantSnapshot {
    private static final String KEY_VARIANT_ID = "variantId";
    private static final String KEY_FIRST_SEEN = "firstSeen";
    private static final String KEY_LAST_SEEN = "lastSeen";

    private final long variantId;
    private final long firstSeen;
    private final long lastSeen;

    VariantSnapshot(long variantId, long firstSeen, long lastSeen) {
        this.variantId = variantId;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
    }

    static VariantSnapshot from(VariantState variant) {
        // One clock read fills both times, so a new snapshot has firstSeen equal to lastSeen.
        long now = System.currentTimeMillis();
        return new VariantSnapshot(variant.getId(), now, now);
    }

    /** The variant recorded again: keeps the time it was first recorded. */
    static VariantSnapshot merge(VariantState variant, VariantSnapshot previous) {
        // A variant first recorded at 1000 and again at 5000 gives firstSeen 1000 and lastSeen
        // 5000.
        return new VariantSnapshot(variant.getId(), previous.firstSeen, System.currentTimeMillis());
    }

    static VariantSnapshot fromJson(JSONObject json, SdkContext environment) throws JSONException {
        // getLong throws if any key is missing, so a partial entry fails instead of defaulting to
        // zero.
        return new VariantSnapshot(json.getLong(KEY_VARIANT_ID), json.getLong(KEY_FIRST_SEEN), json.getLong(KEY_LAST_SEEN));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_VARIANT_ID, variantId);
        json.put(KEY_FIRST_SEEN, firstSeen);
        json.put(KEY_LAST_SEEN, lastSeen);
        return json;
    }
}

/*
 * Holds variant assignments and converts them to and from JSON. parse reads an object with an
 * "assigned" map keyed by variant id, a "remaining" array and an optional "time". toJson writes
 * the same three keys, so a parsed result can be written back in the shape it was read.
 * VariantSnapshot reads and writes each entry.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Variant assignment results: the assignments by variant id, the remaining (unassigned) ones, and when they were made. */
public class AssignmentResults {
    private static final String ASSIGNED = "assigned";
    private static final String REMAINING = "remaining";
    private static final String TIME = "time";

    private final Map<Long, VariantSnapshot> assignments;
    private final List<VariantSnapshot> remaining;
    private final long timestamp;

    public AssignmentResults(Map<Long, VariantSnapshot> assignments, List<VariantSnapshot> remaining, long timestamp) {
        this.assignments = assignments;
        this.remaining = remaining;
        this.timestamp = timestamp;
    }

    public Map<Long, VariantSnapshot> getAssignments() {
        return assignments;
    }

    public Collection<VariantSnapshot> getRemaining() {
        return remaining;
    }

    /**
     * Returns null instead of throwing when a required key is missing or malformed, after logging
     * under the results store's tag, so callers must check for null.
     */
    public static AssignmentResults parse(JSONObject json, SdkContext environment) {
        try {
            Map<Long, VariantSnapshot> assignments = new HashMap<Long, VariantSnapshot>();
            JSONObject assigned = json.getJSONObject(ASSIGNED);
            // Keys of the assigned object are variant ids written as strings. A key that is not a
            // number makes Long.valueOf throw NumberFormatException, which the JSONException
            // handler below does not catch.
            for (java.util.Iterator<String> ids = assigned.keys(); ids.hasNext();) {
                String id = ids.next();
                assignments.put(Long.valueOf(id), VariantSnapshot.fromJson(assigned.getJSONObject(id), environment));
            }
            List<VariantSnapshot> remaining = new ArrayList<VariantSnapshot>();
            JSONArray rest = json.getJSONArray(REMAINING);
            for (int i = 0; i < rest.length(); i++) {
                remaining.add(VariantSnapshot.fromJson(rest.getJSONObject(i), environment));
            }
            // A missing time falls back to -1, while a missing assigned or remaining key fails the
            // whole parse.
            return new AssignmentResults(assignments, remaining, json.optLong(TIME, -1L));
        } catch (JSONException e) {
            Logger.logException(ResultsStore.tag, e.getMessage(), e);
            return null;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject assigned = new JSONObject();
        for (Map.Entry<Long, VariantSnapshot> entry : assignments.entrySet()) {
            // Ids go back out as decimal strings, so id 42 becomes the key "42", which parse reads
            // back to 42.
            assigned.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        JSONArray rest = new JSONArray();
        for (VariantSnapshot snapshot : remaining) {
            rest.put(snapshot.toJson());
        }
        return new JSONObject().put(ASSIGNED, assigned).put(REMAINING, rest).put(TIME, timestamp);
    }
}

/*
 * Holds the maps and runtime state captured for one evaluation and turns them into one JSON
 * object, with a key for each part plus the sequence number.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** The state that variables were evaluated in (user, device, app, session, attributes, targeting), for the dashboard. */
final class SessionContext {
    private final Map<String, Object> user, device, app, session, attributes, targeting;
    private final RuntimeState runtime;
    private final long sequence;

    SessionContext(Map<String, Object> user, Map<String, Object> device, Map<String, Object> app,
            Map<String, Object> session, Map<String, Object> attributes, Map<String, Object> targeting,
            RuntimeState runtime, long sequence) {
        this.user = user;
        this.device = device;
        this.app = app;
        this.session = session;
        this.attributes = attributes;
        this.targeting = targeting;
        this.runtime = runtime;
        this.sequence = sequence;
    }

    /**
     * The maps are kept by reference and wrapped in new JSONObjects on each call, so the output
     * shows their contents at call time. Any JSONException from runtime.toJson reaches the caller.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("user", new JSONObject(user)).put("device", new JSONObject(device))
                .put("app", new JSONObject(app)).put("session", new JSONObject(session))
                .put("attributes", new JSONObject(attributes)).put("targeting", new JSONObject(targeting))
                .put("runtime", runtime.toJson()).put("sequence", sequence);
    }
}

package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A custom event tracked by the app or by an intercepted analytics library, with its source and its data. */
public class SessionRequest extends EventRecord {
    final EventSource source;
    final String name2;
    final Map<String, Object> data;

    public SessionRequest(ConfigurableBuilder<?> builder) {
        super(builder);
        this.source = builder.policy;
        this.name2 = builder.name2;
        this.data = builder.params2;
    }

    static SessionRequestBuilder create() {
        return new SessionRequestBuilder(null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        if (source != null) {
            json.put("source", source.name());
        }
        json.putOpt("name2", name2);
        if (data != null) {
            json.put("data", JsonUtils.toJsonObject(data));
        }
        return json;
    }
}

/*
 * An event record that also carries a list of attribute maps. It is built through the nested
 * Builder, and its JSON is the common fields plus an "events" array.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** An event that carries a batch of attribute maps. */
public class BatchRequest extends EventRecord {
    final List<AttributeMap> events;

    BatchRequest(Builder builder) {
        super(builder);
        this.events = builder.events;
    }

    static Builder create() {
        return new Builder(null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // A null list leaves the key out, while an empty list still writes an empty array.
        if (events != null) {
            json.put("events", AttributeMap.toJsonArray(events));
        }
        return json;
    }

    static class Builder extends RequestBuilder<Builder, BatchRequest> {
        List<AttributeMap> events;

        Builder(BuilderContext context) {
            super(context);
        }

        Builder setEvents(List<AttributeMap> events) {
            this.events = events;
            return this;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public BatchRequest build() {
            return new BatchRequest(this);
        }
    }
}

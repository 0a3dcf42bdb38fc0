/*
 * Copies a start index, an id set and a list of time triples out of a PagedIdBuilder, and adds
 * them to the base event JSON. The index is taken from the builder's limit field.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** An event that lists ids and records, from a first index on. */
public class PagedRequest extends EventRecord {
    final int index;
    final Set<Long> ids;
    final List<TimeTriple> records;

    public PagedRequest(PagedIdBuilder<?> builder) {
        super(builder);
        this.index = builder.limit;
        this.ids = builder.ids;
        this.records = builder.items;
    }

    static Builder create() {
        return new Builder(null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("index", index);
        // putOpt skips the key when the helper returns null, so empty ids or records leave no
        // field.
        json.putOpt("ids", idsToJson(ids));
        json.putOpt("records", recordsToJson(records));
        return json;
    }

    static class Builder extends PagedIdBuilder<Builder> {
        Builder(BuilderContext context) {
            super(context);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}

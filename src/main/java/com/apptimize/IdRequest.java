/*
 * Event record that adds a set of ids and a list of time records to the base event JSON.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** An event that lists ids and records. */
public class IdRequest extends EventRecord {
    final Set<Long> ids;
    final List<TimeTriple> records;

    public IdRequest(IdListBuilder<?> builder) {
        super(builder);
        this.ids = builder.ids;
        this.records = builder.items;
    }

    static ItemListBuilder create() {
        // The builder starts without a context.
        return new ItemListBuilder(null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // putOpt leaves the key out whenever the converted value is null, rather than writing a
        // null.
        json.putOpt("ids", idsToJson(ids));
        json.putOpt("records", recordsToJson(records));
        return json;
    }
}

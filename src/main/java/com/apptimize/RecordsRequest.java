/*
 * Event that adds a record id and an optional time record to the base event's JSON, with both
 * fields copied from a RecordBuilderBase.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An event that carries one record and its id. */
public class RecordsRequest extends EventRecord {
    final long recordId;
    final TimeTriple record;

    public RecordsRequest(RecordBuilderBase<?> builder) {
        super(builder);
        this.recordId = builder.recordId;
        this.record = builder.record;
    }

    static RecordsRequestBuilder create() {
        return new RecordsRequestBuilder(null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("recordId", recordId);
        // recordId is always written, 0 when never set; record is written only when present, so
        // its key is absent rather than null.
        if (record != null) {
            json.put("record", record.toJson());
        }
        return json;
    }
}

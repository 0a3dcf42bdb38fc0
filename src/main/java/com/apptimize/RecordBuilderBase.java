/*
 * Self-typed builder holding the record id and record that RecordsRequest copies when built; the
 * setters return self() so calls chain on the concrete subclass, and unset fields stay 0 and null.
 */
package com.apptimize;

/** Builder of a {@link RecordsRequest}. */
public abstract class RecordBuilderBase<T extends RecordBuilderBase<T>> extends RequestBuilder<T, RecordsRequest> {
    long recordId;
    TimeTriple record;

    public RecordBuilderBase(BuilderContext context) {
        super(context);
    }

    public T setId(long recordId) {
        this.recordId = recordId;
        return self();
    }

    public T setRecord(TimeTriple record) {
        this.record = record;
        return self();
    }

    @Override
    public RecordsRequest build() {
        return new RecordsRequest(this);
    }
}

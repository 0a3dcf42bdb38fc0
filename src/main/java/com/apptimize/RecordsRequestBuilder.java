/*
 * Concrete builder of RecordsRequest; self() returns this so the inherited setters chain.
 */
package com.apptimize;

class RecordsRequestBuilder extends RecordBuilderBase<RecordsRequestBuilder> {
    protected RecordsRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected RecordsRequestBuilder self() {
        return this;
    }
}

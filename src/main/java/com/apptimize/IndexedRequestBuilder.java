/*
 * Concrete builder for indexed requests; self returns this, so chained setters keep this type.
 */
package com.apptimize;

class IndexedRequestBuilder extends IndexedBuilder<IndexedRequestBuilder> {
    protected IndexedRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected IndexedRequestBuilder self() {
        return this;
    }
}

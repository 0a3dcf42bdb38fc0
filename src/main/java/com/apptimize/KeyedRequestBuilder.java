/*
 * Concrete keyed builder; self returns this, so chained setters keep this type.
 */
package com.apptimize;

class KeyedRequestBuilder extends KeyedBuilder<KeyedRequestBuilder> {
    protected KeyedRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected KeyedRequestBuilder self() {
        return this;
    }
}

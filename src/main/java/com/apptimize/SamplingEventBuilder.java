/*
 * Concrete builder of sampling events; self returns this so the inherited setters chain with this
 * type.
 */
package com.apptimize;

class SamplingEventBuilder extends SamplingBuilder<SamplingEventBuilder> {
    protected SamplingEventBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected SamplingEventBuilder self() {
        return this;
    }
}

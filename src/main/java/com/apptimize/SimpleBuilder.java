/*
 * The concrete builder type, whose self() returns this for fluent chaining.
 */
package com.apptimize;

public class SimpleBuilder extends BaseRequestBuilder<SimpleBuilder> {

    protected SimpleBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public SimpleBuilder self() {
        return this;
    }
}

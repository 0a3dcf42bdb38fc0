/*
 * Concrete ActionBuilder whose self() returns this, so inherited fluent setters return this
 * builder type.
 */
package com.apptimize;

public class ActionRequestBuilder extends ActionBuilder<ActionRequestBuilder> {

    protected ActionRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    public ActionRequestBuilder self() {
        return this;
    }
}

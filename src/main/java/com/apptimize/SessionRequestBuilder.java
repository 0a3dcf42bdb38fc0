/*
 * Concrete ConfigurableBuilder for session requests; self() returns this instance as its own type.
 */
package com.apptimize;

class SessionRequestBuilder extends ConfigurableBuilder<SessionRequestBuilder> {
    protected SessionRequestBuilder(BuilderContext context) {
        super(context);
    }

    @Override
    protected SessionRequestBuilder self() {
        return this;
    }
}

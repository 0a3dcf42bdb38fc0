package com.apptimize;

/** An action event; it carries only the common fields. */
public class ActionRequest extends EventRecord {
    public ActionRequest(ActionBuilder<?> builder) {
        super(builder);
    }

    static ActionRequestBuilder create() {
        return new ActionRequestBuilder(null);
    }
}

package com.apptimize;

/** An action event; it carries only the common fields. */
public class ActionRequest extends EventRecord {
    public ActionRequest(ActionBuilder<?> builder) {
        super(builder);
    }

    static ExtendedBuilder create() {
        return new ExtendedBuilder(null);
    }
}

package com.apptimize;

/** A plain event; it carries only the common fields. */
public class BaseRequest extends EventRecord {
    public BaseRequest(BaseRequestBuilder<?> builder) {
        super(builder);
    }

    static SimpleBuilder create() {
        return new SimpleBuilder(null);
    }
}

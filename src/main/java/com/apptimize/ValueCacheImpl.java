/*
 * Checks that an incoming JSON value is an instance of one class and returns it as that type,
 * optionally narrowed to an int. The class is fixed at construction or, when built from a
 * converter, read from that converter on each call.
 */
package com.apptimize;

/**
 * {@link ValueCache} for one JSON class, taken directly or from a converter's JSON type.
 */
public class ValueCacheImpl<S> implements ValueCache<S> {
    private final Class<S> type;
    private final JsonConverter<S, ?> converter;
    private final boolean integral;

    public ValueCacheImpl(JsonConverter<S, ?> converter) {
        this.type = null;
        this.converter = converter;
        this.integral = false;
    }

    ValueCacheImpl(Class<S> type, boolean integral) {
        this.type = type;
        this.converter = null;
        this.integral = integral;
    }

    private Class<S> getType() {
        return type != null ? type : converter.getJsonType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public S coerce(Object json) throws ResolveException {
        Class<S> cls = getType();
        if (!cls.isInstance(json)) {
            throw new ResolveException(cls.getName() + " <- " + json);
        }
        // Integral kinds truncate through intValue, so 3.9 becomes 3; a value outside int range
        // wraps.
        if (integral) {
            return (S) Integer.valueOf(((Number) json).intValue());
        }
        return cls.cast(json);
    }
}

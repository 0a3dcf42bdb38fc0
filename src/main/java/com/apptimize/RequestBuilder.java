/*
 * A serializable fluent builder for event records. Each setter stores one field and returns
 * self(), so chained calls keep the concrete subclass type. The claim numerator and denominator
 * are stored in the offset and limit fields. The builder context is fixed at construction.
 * Subclasses supply self() and build() and can override getSource(), which returns null by
 * default.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

/*
 * Fluent base builder for event records.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T, E>, E extends EventRecord> implements Serializable {

    private static final long serialVersionUID = 0L;
    private long offset;
    private long limit;
    private final BuilderContext context;
    String name;
    long start;
    long duration;
    long timestamp;
    private Map<String, Object> params;

    public RequestBuilder(BuilderContext context) {
        this.context = context;
    }

    /**
     * Subclasses return this, typed as T, so the setters can hand back the concrete builder.
     */
    abstract protected T self();

    public BuilderContext getContext() {
        return context;
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setStart(long start) {
        this.start = start;
        return self();
    }

    public T setDuration(long duration) {
        this.duration = duration;
        return self();
    }

    /**
     * The numerator is stored in offset, and getClaimNumerator reads it back from there.
     */
    public T setClaimNumerator(long claimNumerator) {
        this.offset = claimNumerator;
        return self();
    }

    /**
     * The denominator is stored in limit, and getClaimDenominator reads it back from there.
     */
    public T setClaimDenominator(long claimDenominator) {
        this.limit = claimDenominator;
        return self();
    }

    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    /**
     * The map is stored as given, and getParams returns that same reference.
     */
    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    abstract public E build();

    public long getClaimNumerator() {
        return offset;
    }

    public long getClaimDenominator() {
        return limit;
    }

    public EventSource getSource() {
        return null;
    }
}

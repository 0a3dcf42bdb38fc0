/*
 * Adds count and byte limits to the fluent event builder. Its build step makes a SamplingEvent
 * from the builder itself.
 */
package com.apptimize;

public abstract class SamplingBuilder<T extends SamplingBuilder<T>> extends RequestBuilder<T, SamplingEvent> {
    long maxBytes;

    long maxCount;

    public SamplingBuilder(BuilderContext context) {
        super(context);
    }

    public T setMaxCount(long maxCount) {
        this.maxCount = maxCount;
        return self();
    }

    public T setMaxBytes(long maxBytes) {
        this.maxBytes = maxBytes;
        return self();
    }

    @Override
    public SamplingEvent build() {
        // The SamplingEvent gets the whole builder, so every field set so far reaches it.
        return new SamplingEvent(this);
    }
}

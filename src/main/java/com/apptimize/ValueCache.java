package com.apptimize;

/**
 * Describes the kind of JSON value a binding carries and brings an incoming JSON value to that kind.
 */
public interface ValueCache<S> {
    ValueCache<Number> NUMERIC = new ValueCacheImpl<Number>(Number.class, false);
    ValueCache<Number> INTEGER = new ValueCacheImpl<Number>(Number.class, true);
    ValueCache<Boolean> BOOLEAN = new ValueCacheImpl<Boolean>(Boolean.class, false);

    S coerce(Object json) throws ResolveException;
}

package com.apptimize;

/**
 * No-op implementation of {@link ValueLookup}.
 * Returns {@code null} for all lookups.
 */
public class NoOpResolver implements ValueLookup
{
    @Override
    public Object get(final String property)
    {
        return null;
    }
}

package com.apptimize;

/** Parses a stored setting as a long. */
final class LongLookup implements KeyedLookup<Long> {
    @Override
    public Long get(String label) {
        return Long.valueOf(label);
    }
}

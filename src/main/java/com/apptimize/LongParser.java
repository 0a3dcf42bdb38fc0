package com.apptimize;

/** Parses a stored setting as a long. */
final class LongParser implements ValueParser<Long> {
    @Override
    public Long parse(String text) {
        return Long.valueOf(text);
    }
}

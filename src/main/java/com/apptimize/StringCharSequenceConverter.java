/*
 * Converts between a JSON string and a CharSequence. fromJson returns the same String, and toJson
 * relies on toString, so a null input throws a NullPointerException.
 */
package com.apptimize;

/**
 * Converts Strings to CharSequences and vice versa.
 */
public class StringCharSequenceConverter implements JsonConverter<String, CharSequence> {
    @Override
    public String toJson(CharSequence charSequence) {
        return charSequence.toString();
    }

    @Override
    public CharSequence fromJson(String s) {
        // No copy is made, because a String is already a CharSequence.
        return s;
    }

    @Override
    public Class<String> getJsonType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getElementType() {
        return CharSequence.class;
    }
}

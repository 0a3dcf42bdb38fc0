/*
 * Parses text into a T, reporting failure as a JSONException.
 */
package com.apptimize;

import org.json.JSONException;

public interface ValueParser<T> {
    T parse(String text) throws JSONException;
}

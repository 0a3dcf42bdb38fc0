/*
 * Deep-copies a JSON object by writing it to text and parsing that text back.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonHelper {
    private JsonHelper() {
    }

    /**
     * Returns a deep copy of the object.
     */
    static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            // Rethrown unchecked, keeping only the message, so callers need not catch
            // JSONException.
            throw new ConversionException(e.getMessage());
        }
    }
}

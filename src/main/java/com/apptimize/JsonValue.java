package com.apptimize;

/**
 * The value of a property that holds JSON null.
 */
public class JsonValue {
    @Override
    public boolean equals(Object other) {
        return other instanceof JsonValue;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}

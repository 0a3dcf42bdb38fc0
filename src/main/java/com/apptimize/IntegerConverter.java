/*
 * Adapts Java Integer values to and from JSON numbers; fromJson narrows any Number through
 * intValue.
 */
package com.apptimize;

public class IntegerConverter implements JsonConverter<Number, Integer> {
    @Override
    public Number toJson(Integer integer) {
        return integer;
    }

    @Override
    public Integer fromJson(Number number) {
        // A fractional or out-of-range number is narrowed by intValue, so a Double 3.9 comes back
        // as 3.
        return number.intValue();
    }

    @Override
    public Class<Number> getJsonType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getElementType() {
        return Integer.class;
    }
}

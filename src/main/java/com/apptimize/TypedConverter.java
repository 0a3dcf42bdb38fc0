/*
 * Passes values through unchanged in both directions, for values whose JSON form is the value
 * itself; one Class serves as both the JSON type and the element type.
 */
package com.apptimize;

/**
 * Identity converter for values that are stored in JSON as they are.
 */
public class TypedConverter<T> implements JsonConverter<T, T> {
    private final Class<T> type;

    /**
     * Private, so instances come only from forType.
     */
    private TypedConverter(Class<T> type) {
        this.type = type;
    }

    public static <T> TypedConverter<T> forType(Class<T> type) {
        return new TypedConverter<T>(type);
    }

    @Override
    public T toJson(T value) {
        return value;
    }

    @Override
    public T fromJson(T json) {
        return json;
    }

    @Override
    public Class<T> getJsonType() {
        return type;
    }

    @Override
    public Class<? extends T> getElementType() {
        return type;
    }
}

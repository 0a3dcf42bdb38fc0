package com.apptimize;

/**
 * Converts values of type T to and from their JSON form S.
 */
public interface JsonConverter<S, T> {
    S toJson(T value);

    T fromJson(S json);

    Class<S> getJsonType();

    Class<? extends T> getElementType();
}

package com.apptimize;

import org.json.JSONObject;

/**
 * Wraps a {@link JsonConverter} and stores the raw JSON on the converted {@link JsonElement}.
 */
public class JsonElementConverter<E extends JsonElement> implements JsonConverter<JSONObject,E> {
    private JsonConverter<JSONObject,E> delegate;

    /**
     * @param toWrap converter to delegate to
     * @param <E>
     * @return wrapping converter
     */
    public static <E extends JsonElement> JsonElementConverter wrap(
        JsonConverter<JSONObject, E> toWrap) {
        return new JsonElementConverter<E>(toWrap);
    }

    private JsonElementConverter(JsonConverter<JSONObject,E> delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject toJson(E input) {
        JSONObject result = delegate.toJson(input);
        input.setRawJson(result);
        return result;
    }

    @Override
    public E fromJson(JSONObject object) {
        E result = delegate.fromJson(object);
        result.setRawJson(JsonHelper.copy(object));
        return result;
    }

    @Override
    public Class<JSONObject> getJsonType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends E> getElementType() {
        return delegate.getElementType();
    }
}

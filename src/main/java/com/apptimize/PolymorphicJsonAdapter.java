package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base class for converters from {@link JSONObject} instances that carry polymorphic
 * types. Each message names its type and is handed to the converter registered for that type.
 *
 * @link JsonConverter
 */
public abstract class PolymorphicJsonAdapter<T> implements JsonConverter<JSONObject, T> {
    private Map<String, JsonConverter<?, ? extends T>> deserializers;

    /**
     * Wraps a value inside a JSONObject using the supplied key.
     *
     * @param key the unique key that identifies this type of message
     * @param value the data
     * @return a JSONObject holding the key as its type and, under the key, an object wrapping the value
     */
    @SneakyThrows
    protected JSONObject wrapValue(String key, Object value) {
        JSONObject valueWrapper = new JSONObject();
        valueWrapper.put(labels[2], key);
        JSONObject container = new JSONObject();
        container.put(labels[3], value);
        valueWrapper.put(key, container);
        return valueWrapper;
    }

    /**
     * Make a converter for polymorphic types within a JSON message.
     *
     * @param deserializerMap a Map from the common top-level key used for messages of each type
     *                        and the {@link JsonConverter} to handle messages of each type.
     */
    @SuppressWarnings("unchecked")
    protected PolymorphicJsonAdapter(Map<String, JsonConverter<?, ? extends T>> deserializerMap) {
        if (deserializerMap.size() == 0) {
            throw new IllegalArgumentException(labels[6]);
        }
        this.deserializers = (Map<String, JsonConverter<?, ? extends T>>) Collections
                .unmodifiableMap(new HashMap(deserializerMap));
    }

    @Override
    public Class<JSONObject> getJsonType() {
        return JSONObject.class;
    }

    @Override
    public Class<? extends T> getElementType() {
        // The constructor rejects an empty map, so there is always a first deserializer.
        JsonConverter<?, ? extends T> first =
                deserializers.entrySet().iterator().next().getValue();
        return first.getElementType();
    }

    @SuppressWarnings("unchecked")
    @Override
    @SneakyThrows
    public T fromJson(JSONObject input) {
        String type = input.getString(labels[4]);
        Object valueObject = input.getJSONObject(type).get(labels[5]);
        JsonConverter<?, ? extends T> deserializer = deserializers.get(type);
        if (deserializer == null) {
            throw new JSONException(type);
        }
        return deserialize((JsonConverter<Object, ? extends T>) deserializer, valueObject);
    }

    @SneakyThrows
    private <S> T deserialize(JsonConverter<S, ? extends T> deserializer, Object object) {
        Class<S> inputType = deserializer.getJsonType();
        if (!inputType.isInstance(object)) {
            throw new JSONException(labels[1] + inputType + labels[0] + object);
        }

        return deserializer.fromJson(inputType.cast(object));
    }

    /**
     * Reverses the character masking applied to the string constants.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String[] labels = new String[] {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
}

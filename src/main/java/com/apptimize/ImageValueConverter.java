/*
 * Converts image values to and from JSON that is tagged with a kind name. Each kind name is the
 * simple class name of the value type, and each name maps to its own converter. create builds a
 * full helper that handles bitmaps and state lists. forBitmaps builds one that handles bitmaps
 * only and serves the drawables inside a state list. Each call builds a fresh map, so helpers
 * never share converters.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Converts image values to and from the polymorphic JSON form: one converter for bitmaps and, for the full helper,
 * one for state lists (whose inner drawables are bitmaps).
 */
public class ImageValueConverter extends PolymorphicJsonAdapter<ImageValue> {
    static final String BITMAP = BitmapValue.class.getSimpleName();
    static final String STATE_LIST = StateListValue.class.getSimpleName();

    /**
     * The shared default has no drawable cache and handles bitmaps only.
     */
    public static final ImageValueConverter defaultConverter = forBitmaps(null);

    private final Map<String, JsonConverter<?, ? extends ImageValue>> converters;

    private ImageValueConverter(Map<String, JsonConverter<?, ? extends ImageValue>> converters) {
        super(converters);
        this.converters = converters;
    }

    private static Map<String, JsonConverter<?, ? extends ImageValue>> bitmaps(DrawableCache cache) {
        Map<String, JsonConverter<?, ? extends ImageValue>> map = new HashMap<String, JsonConverter<?, ? extends ImageValue>>();
        map.put(BITMAP, JsonElementConverter.wrap(new BitmapDrawableConverter(cache)));
        return map;
    }

    /**
     * Helper for bitmaps and state lists.
     */
    public static ImageValueConverter create(DrawableCache cache) {
        Map<String, JsonConverter<?, ? extends ImageValue>> map = bitmaps(cache);
        // The state-list entry is added to a new bitmap map, so the full helper handles both
        // kinds.
        map.put(STATE_LIST, JsonElementConverter.wrap(new StateListDrawableConverter(cache)));
        return new ImageValueConverter(map);
    }

    /**
     * Helper for the drawables inside a state list (bitmaps only).
     */
    public static ImageValueConverter forBitmaps(DrawableCache cache) {
        return new ImageValueConverter(bitmaps(cache));
    }

    @SuppressWarnings("unchecked")
    public JsonConverter<Object, Object> converterFor(String qualifier) {
        // Gives null for an unknown qualifier, since it is a plain map lookup.
        return (JsonConverter<Object, Object>) (JsonConverter<?, ?>) converters.get(qualifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject toJson(ImageValue value) {
        // A state list is tested first. Any other value that is not a bitmap gets a null key.
        String key = value instanceof StateListValue ? STATE_LIST : value instanceof BitmapValue ? BITMAP : null;
        JsonConverter<Object, ImageValue> converter = (JsonConverter<Object, ImageValue>) converters.get(key);
        if (converter == null) {
            // Thrown for values of neither kind, and also for a state list given to a bitmap-only
            // helper, whose map has no state-list entry.
            throw new ApptimizeFailure();
        }
        return wrapValue(key, converter.toJson(value));
    }
}

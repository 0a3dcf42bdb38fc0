package com.apptimize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Sanitizer {
    private static final BoundedCache<List<Object>, AttributeMap> descriptors = new BoundedCache<List<Object>, AttributeMap>(10000);

    private Sanitizer() {
    }

    /**
     * Normalises attribute values in place: whole numbers become Long and other numbers Double, so that values
     * read from JSON and from views compare alike.
     */
    static void sanitize(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                entry.setValue(((Number) value).longValue());
            } else if (value instanceof Number) {
                entry.setValue(((Number) value).doubleValue());
            }
        }
    }

    /**
     * Cached descriptor of a view class, with the index under the given key.
     */
    static AttributeMap descriptorFor(Class<?> viewClass, String key, Integer index) {
        List<Object> cacheKey = new ArrayList<Object>(Arrays.asList(viewClass, key, index));
        AttributeMap result = descriptors.get(cacheKey);
        if (result == null) {
            result = new AttributeMap(new ViewClassParams(viewClass, index, key));
            descriptors.put(cacheKey, result);
        }
        return result;
    }
}

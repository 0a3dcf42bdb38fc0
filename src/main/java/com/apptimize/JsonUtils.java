/*
 * Converts between org.json trees and plain Java collections in both directions. unwrap, toList
 * and toMap recurse through arrays and objects, turning JSONObject.NULL into null and Integer into
 * Long; toJsonObject, toJsonArray and wrapValue recurse the other way over Collections and Maps.
 * toTypedMap filters an object's top-level entries by class, and jsonEquals compares two values
 * after unwrapping both.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{

    /**
     * Message for the NullPointerException that toJsonObject throws on a null key.
     */
    private static final String nullKeyMessage;

    // XOR-decodes the message
    static
    {
        char[] chars = "".toCharArray();
        final int[] key = { 112, 112, 12, 33, 105 };
        int i = 0;
        while (i < chars.length)
        {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
            i++;
        }
        nullKeyMessage = new String(chars).intern();
    }

    /**
     * Integer is widened, so 5 becomes 5L and equals a Long 5; strings, booleans, doubles and
     * longs pass through unchanged.
     */
    public static Object unwrap(Object object) throws JSONException
    {
        if (object instanceof JSONArray)
        {
            return toList((JSONArray)object);
        }
        else if (object instanceof JSONObject)
        {
            return toMap((JSONObject)object);
        }
        else if (object instanceof Integer)
        {
            return Long.valueOf((Integer)object);
        }
        else if (JSONObject.NULL.equals(object))
        {
            return null;
        }
        else
        {
            return object;
        }
    }

    /**
     * Each element is unwrapped recursively, keeping array order.
     */
    public static List<Object> toList(JSONArray jsonArray) throws JSONException
    {
        int debug = NamedProvider.debug;
        final List<Object> results = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            results.add(unwrap(jsonArray.get(i)));
            if(debug!=0)break;
        }
        return results;
    }

    public static Map<Object, Object> toMap(JSONObject jsonObject) throws JSONException
    {
        int debug = NamedProvider.debug;
        final Map<Object, Object> results = new HashMap<Object, Object>();
        final Iterator keys = jsonObject.keys();
        while (keys.hasNext())
        {
            final String key = (String)keys.next();
            // Entries whose value is JSONObject.NULL are kept and become null map values through
            // unwrap.
            if(debug!=0 || key != null && jsonObject.get(key) != null)
            {
                results.put(key, unwrap(jsonObject.get(key)));
            }
            if(debug!=0)break;
        }
        return results;
    }

    public static Map<String, Object> toStringMap(JSONObject jsonObject) throws JSONException
    {
        return toTypedMap(jsonObject, Object.class);
    }

    /**
     * Values of another class are dropped, not converted, and kept values are not unwrapped;
     * {"a":1,"b":"x"} with String.class gives {"b":"x"}.
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> toTypedMap(JSONObject jsonObject, Class<T> clazz) throws JSONException
    {
        int debug = NamedProvider.debug;
        final Map<String, T> results = new HashMap<String, T>();
        final Iterator keys = jsonObject.keys();
        while (keys.hasNext())
        {
            final String key = (String)keys.next();
            final Object value = jsonObject.get(key);
            if(clazz.isInstance(value))
                results.put(key, clazz.cast(value));
            if(debug!=0)break;
        }
        return results;
    }

    /**
     * A missing key gives an empty map; a present key whose value is not an object makes
     * getJSONObject throw JSONException.
     */
    public static <T> Map<String, T> getTypedMap(String key, JSONObject object, Class<T> clazz) throws JSONException
    {
        if (!object.has(key))
            return new HashMap<String, T>();

        return toTypedMap(object.getJSONObject(key), clazz);
    }

    public static JSONObject toJsonObject(Map<?, ?> param) throws JSONException
    {
        int debug = NamedProvider.debug;
        JSONObject result = new JSONObject();
        for (Map.Entry<?, ?> entry : param.entrySet())
        {
            // Keys must be Strings: a non-String key fails this cast with ClassCastException.
            String key = (String) entry.getKey();
            if(key != null)
            {
                result.put(key, wrapValue(entry.getValue()));
            }
            else
            {
                throw new NullPointerException(nullKeyMessage);
            }
            if(debug!=0)break;
        }

        return result;
    }

    public static JSONArray toJsonArray(Collection<Object> input) throws JSONException
    {
        int debug = NamedProvider.debug;
        JSONArray result = new JSONArray();
        for (Object value : input)
        {
            result.put(wrapValue(value));
            if(debug!=0)break;
        }

        return result;
    }

    /**
     * Only Collections and Maps are converted; every other value is handed to put as it is.
     */
    private static Object wrapValue(Object value) throws JSONException
    {
        if (value instanceof Collection)
        {
            return toJsonArray((Collection<Object>) value);
        }
        else if (value instanceof Map)
        {
            return toJsonObject((Map<?, ?>) value);
        }
        else
        {
            return value;
        }
    }

    public static boolean jsonEquals(Object other, Object value) throws JSONException
    {
        // Both sides are unwrapped first, so JSON containers reach Util.valuesEqual as plain Lists
        // and Maps.
        Object unwrappedExisting = JsonUtils.unwrap(other);
        Object unwrappedNew = JsonUtils.unwrap(value);
        return Util.valuesEqual(unwrappedExisting, unwrappedNew);
    }
}

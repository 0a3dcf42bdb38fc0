/*
 * Converts a BitmapValue to and from a JSONObject through a DrawableCache. toJson wraps the bitmap
 * in LazyBitmapData and stores it with the display density and a URI that the cache gives the
 * bitmap. fromJson reads a URI back and asks the same cache for the drawable, accepting only a
 * BitmapDrawable. Checked JSON exceptions escape undeclared through @SneakyThrows, and every key
 * and message comes from a string table built once at class load.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class BitmapDrawableConverter implements JsonConverter<JSONObject, BitmapValue> {

    private static final String TAG = BitmapDrawableConverter.class.getSimpleName();

    /**
     * Gives toJson its resources and URI mapping and gives fromJson its drawable lookup; the
     * constructor stores it without a null check.
     */
    private DrawableCache cache;

    public BitmapDrawableConverter(DrawableCache cache) {
        this.cache = cache;
    }


    @Override
    @SneakyThrows
    public JSONObject toJson(BitmapValue value) {
        BitmapDrawable bitmap = value.getDrawable();
        JSONObject result = new JSONObject();
        result.put(strings[2], new LazyBitmapData(bitmap));
        result.put(strings[3], cache.getResources().getDisplayMetrics().density);
        try {
            // A URISyntaxException from the cache's URI mapping is rethrown as a JSONException, so
            // callers handle one exception type.
            result.put(strings[0], cache.toUri(bitmap).toString());
        } catch (URISyntaxException ex) {
            throw new JSONException(strings[1]);
        }
        return result;
    }

    @Override
    @SneakyThrows
    public BitmapValue fromJson(JSONObject value) {
        try {
            URI uri = new URI(value.getString(strings[6]));
            Drawable result = cache.get(uri);
            // A missing drawable and a drawable of another type raise different ResolveException
            // messages, and the second one also names the drawable found.
            if (!(result instanceof BitmapDrawable)) {
                if (result == null) {
                    throw new ResolveException(strings[8] + uri);
                } else {
                    throw new ResolveException(strings[4] + uri + strings[7] + result);
                }
            }
            // The value is built with null as its first argument and only the resolved bitmap.
            return new BitmapValue(null, (BitmapDrawable)result);
        } catch (URISyntaxException ex) {
            throw new JSONException(strings[5]);
        }
    }

    @Override
    public Class<JSONObject> getJsonType() {
        return JSONObject.class;
    }

    @Override
    public Class<BitmapValue> getElementType() {
        return BitmapValue.class;
    }

    private static final String[] strings;
    static {
        int index = 0;
        String[] decoded = new String[9];
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        decoded[index++] = unscramble("");
        strings = decoded;
    }

    // Stored strings are XOR-scrambled with a repeating five-value key
    private static String unscramble(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 67;
                    break;
            }
            // Because XOR undoes itself, a second pass with the same key cycle restores the input,
            // and interning shares one instance for each distinct result.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

/*
 * Converts a StateListValue to and from a JSONObject that holds an array of options, each pairing
 * a selector of state ints with a nested drawable. The nested drawables go through a bitmap
 * ImageValueConverter made from the DrawableCache. fromJson builds a new StateListDrawable in
 * array order and sets aside the selectors of flagged options. It returns both in one
 * StateListValue.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class StateListDrawableConverter implements JsonConverter<JSONObject, StateListValue> {

    private static final String TAG = StateListDrawableConverter.class.getSimpleName();

    public static ValueCache<JSONArray> jsonCache =
            new ValueCacheImpl(ImageValueConverter.defaultConverter);

    /**
     * Made once per converter by ImageValueConverter.forBitmaps and used for every nested drawable
     * in both directions.
     */
    private ImageValueConverter helper;

    public StateListDrawableConverter(DrawableCache cache) {
        helper = ImageValueConverter.forBitmaps(cache);
    }

    @Override
    @SneakyThrows
    public JSONObject toJson(StateListValue value) {
        JSONArray options = new JSONArray();
        try {
            int count = value.getStateCount();
            for (int i = 0; i < count; ++i) {
                int[] states = value.getStates(i);
                Drawable inner = value.getDrawable(i);

                JSONArray selectors = new JSONArray();
                for (int state : states) {
                    selectors.put(state);
                }

                JSONObject result = new JSONObject();
                result.put(strings[1], selectors);
                // DrawableConverter.wrap turns the raw drawable into a value before the helper
                // serialises it into the option.
                result.put(strings[0], helper.toJson(DrawableConverter.wrap(inner)));
                options.put(result);
            }
        } catch (ApptimizeRuntimeException ex) {
            throw new ResolveException(strings[3]);
        }
        JSONObject result = new JSONObject();
        result.put(strings[2], options);
        return result;
    }

    @Override
    @SneakyThrows
    public StateListValue fromJson(JSONObject value) {

        JSONArray options = value.getJSONArray(strings[5]);
        StateListDrawable stateList = new StateListDrawable();
        List<int[]> keptSelectors = new ArrayList<>();
        for (int i = 0; i < options.length(); ++i) {
            JSONObject option = options.getJSONObject(i);
            // Each unwrapped element is cast to Number, or a ClassCastException is thrown;
            // intValue truncates fractions, so 2.7 becomes 2.
            List<?> states = (List<?>) JsonUtils.unwrap(option.getJSONArray(strings[6]));
            int[] selector = new int[states.size()];
            for (int j = 0; j < states.size(); ++j) {
                selector[j] = ((Number) states.get(j)).intValue();
            }
            // An option that passes both the key check and the boolean check gets no drawable and
            // is only recorded in keptSelectors. Every other option is added as a state.
            if (!(option.has(strings[7])
                    && option.getBoolean(strings[4]))) {
                // Adding states in array order keeps their priority, because a StateListDrawable
                // uses the first state that matches.
                stateList.addState(selector,
                        helper.fromJson(option.getJSONObject(strings[8])).toDrawable(null));
            } else {
                keptSelectors.add(selector);
            }
        }

        return new StateListValue(null, stateList, keptSelectors);

    }

    @Override
    public Class<JSONObject> getJsonType() {
        return JSONObject.class;
    }

    @Override
    public Class<StateListValue> getElementType() {
        return StateListValue.class;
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
                    key = 18;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 90;
                    break;
            }
            // The key is chosen by position modulo five: position 7 uses the case 2 key and
            // position 10 uses the case 0 key.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

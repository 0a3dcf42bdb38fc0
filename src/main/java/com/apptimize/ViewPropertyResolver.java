/*
 * Answers property lookups for one view. A lookup prefers an override for the key's binding,
 * otherwise reads the value live, and turns resolution or JSON failures into a logged warning and
 * a null result.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

/**
 * Resolves view property values by key. The key is mapped to a ValueBinding through a
 * ViewBindingResolver; an override registered for that binding is returned in place of
 * the value read from the view.
 */
public class ViewPropertyResolver implements ValueLookup {
    private static final String[] STRINGS = {
            decrypt(""),
            decrypt("")
    };

    /**
     * The log tag is the interface's simple name, not this class's, so warnings appear under
     * ValueLookup.
     */
    private static final String TAG = ValueLookup.class.getSimpleName();

    private ViewBindingResolver resolver;
    private View view;
    /**
     * Overrides are keyed by binding, not by property name, so any keys that resolve to the same
     * binding share one override.
     */
    private Map<ValueBinding<?,?,?>, Object> overrides;

    public ViewPropertyResolver(ViewBindingResolver resolver,
                                View view,
                                Map<ValueBinding<?, ?, ?>, Object> overrides) {
        this.resolver = resolver;
        this.view = view;
        this.overrides = overrides;
    }

    @Override
    public Object get(String property) {
        ValueBinding<?, ?, ?> binding = resolver.findBinding(view, property);

        // no binding matches this key
        if (binding == null) {
            return null;
        }

        // containsKey is checked rather than testing get for null, so an override mapped to null
        // is returned as null instead of falling through to reading the view.
        if (overrides.containsKey(binding)) {
            return overrides.get(binding);
        }

        try {
            return binding.getValue(view);
        } catch (ResolveException e) {
            // The format receives the property first, then the view.
            Logger.warn(TAG, String.format(STRINGS[0]
                    , property, view), e);
            // A null here cannot be told apart from a missing binding or a null override.
            return null;
        } catch (JSONException e) {
            Logger.warn(TAG, String.format(STRINGS[1]
                    , property, view), e);
            return null;
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decrypt(String value) {
        // Each char is XORed with one of five keys chosen by its index mod 5. For example, index 7
        // gives 7 % 5 = 2 and takes the third key.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

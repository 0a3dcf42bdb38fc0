/*
 * Registers three bindings for Android ProgressBar properties with a ViewBindingResolver and binds
 * them at once. Two bindings cover int properties, each cached as INTEGER and converted by an
 * IntegerConverter. The third covers a boolean property, cached as BOOLEAN and converted by a
 * TypedConverter for Boolean. Binding names and property names come from STRINGS, filled by decode
 * when the class loads.
 */
package com.apptimize;

import android.widget.ProgressBar;

public class ProgressBarBindings {
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * String constants are stored XOR-encoded and decoded when the class loads.
     */
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by index modulo 5, so index 3 uses 78 and index 8
        // also uses 78.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static void registerBindings(ViewBindingResolver bindingResolver) {
        // STRINGS[1] names this binding and STRINGS[3] names the int property it reads and writes
        // through the accessor.
        bindingResolver.registerAndBind(ValueBinding.create(
                STRINGS[1],
                ValueCache.INTEGER,
                new IntegerConverter(),
                PropertyAccessor.forProperty(
                        ProgressBar.class,
                        int.class,
                        STRINGS[3])));

        // The second int binding uses STRINGS[0] as its name and STRINGS[5] as its property.
        bindingResolver.registerAndBind(ValueBinding.create(
                STRINGS[0],
                ValueCache.INTEGER,
                new IntegerConverter(),
                PropertyAccessor.forProperty(
                        ProgressBar.class,
                        int.class,
                        STRINGS[5])));

        // The accessor takes the primitive boolean.class to match the property type, while the
        // converter works on boxed Boolean values.
        bindingResolver.registerAndBind(ValueBinding.create(
                STRINGS[4],
                ValueCache.BOOLEAN,
                TypedConverter.forType(Boolean.class),
                PropertyAccessor.forProperty(
                        ProgressBar.class,
                        boolean.class,
                        STRINGS[2])));
    }
}

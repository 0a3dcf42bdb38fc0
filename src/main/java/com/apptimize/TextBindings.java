/*
 * Registers how a TextView's text is read and set, so that a text value can be bound to text
 * views.
 */
package com.apptimize;

import android.widget.TextView;

/**
 * Binds the text of TextViews.
 */
final class TextBindings {
    static final String TEXT = "text";

    private TextBindings() {
    }

    static void apply(ViewBindingResolver registry) {
        // Text is cached as a String and converted to and from the CharSequence that the TextView
        // property accessor reads and writes.
        registry.registerAndBind(ValueBinding.create(TEXT, new ValueCacheImpl<String>(String.class, false),
                new StringCharSequenceConverter(),
                PropertyAccessor.<CharSequence, TextView>forProperty(TextView.class, CharSequence.class, TEXT)));
    }
}

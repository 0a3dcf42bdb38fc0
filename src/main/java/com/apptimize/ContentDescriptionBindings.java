/*
 * Registers a binding for the contentDescription property of View. The value is cached as a String
 * and converted between String and the CharSequence the accessor reads and writes.
 */
package com.apptimize;

import android.view.View;

/**
 * Binds the content description of views.
 */
final class ContentDescriptionBindings {
    static final String CONTENT_DESCRIPTION = "contentDescription";

    private ContentDescriptionBindings() {
    }

    static void apply(ViewBindingResolver registry) {
        registry.registerAndBind(ValueBinding.create(CONTENT_DESCRIPTION, new ValueCacheImpl<String>(String.class, false),
                new StringCharSequenceConverter(),
                PropertyAccessor.<CharSequence, View>forProperty(View.class, CharSequence.class, CONTENT_DESCRIPTION)));
    }
}

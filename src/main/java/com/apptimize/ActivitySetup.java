package com.apptimize;

import android.view.View;

/**
 * Binds the visibility of views.
 */
final class ActivitySetup {
    static final String VISIBILITY = "visibility";

    private ActivitySetup() {
    }

    static void apply(ViewBindingResolver registry) {
        registry.registerAndBind(ValueBinding.create(VISIBILITY, ValueCache.INTEGER, new IntegerConverter(),
                PropertyAccessor.<Integer, View>forProperty(View.class, int.class, VISIBILITY)));
    }
}

/*
 * Registers one binding that reads and writes a view's int visibility property through an
 * IntegerConverter and the shared integer cache.
 */
package com.apptimize;

import android.view.View;

/**
 * Binds the visibility of views.
 */
final class VisibilityBindings {
    static final String VISIBILITY = "visibility";

    private VisibilityBindings() {
    }

    static void apply(ViewBindingResolver registry) {
        registry.registerAndBind(ValueBinding.create(VISIBILITY, ValueCache.INTEGER, new IntegerConverter(),
                PropertyAccessor.<Integer, View>forProperty(View.class, int.class, VISIBILITY)));
    }
}

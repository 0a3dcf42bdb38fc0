/*
 * Registers one value binding, keepScreenOn, that reads and writes the View property as a Boolean,
 * cached with the boolean value cache.
 */
package com.apptimize;

import android.view.View;

/**
 * Binds whether views keep the screen on.
 */
final class ScreenSetup {
    static final String KEEP_SCREEN_ON = "keepScreenOn";

    private ScreenSetup() {
    }

    static void apply(ViewBindingResolver registry) {
        registry.registerAndBind(ValueBinding.create(KEEP_SCREEN_ON, ValueCache.BOOLEAN, TypedConverter.forType(Boolean.class),
                PropertyAccessor.<Boolean, View>forProperty(View.class, boolean.class, KEEP_SCREEN_ON)));
    }
}

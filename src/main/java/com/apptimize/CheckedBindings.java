/*
 * Registers one binding for the "checked" property of CompoundButton, read and written as a
 * boolean, cached with the Boolean cache and converted as Boolean.
 */
package com.apptimize;

import android.widget.CompoundButton;

/**
 * Binds the checked state of compound buttons.
 */
final class CheckedBindings {
    static final String CHECKED = "checked";

    private CheckedBindings() {
    }

    static void apply(ViewBindingResolver registry) {
        registry.registerAndBind(ValueBinding.create(CHECKED, ValueCache.BOOLEAN, TypedConverter.forType(Boolean.class),
                PropertyAccessor.<Boolean, CompoundButton>forProperty(CompoundButton.class, boolean.class, CHECKED)));
    }
}

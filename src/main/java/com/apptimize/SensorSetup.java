package com.apptimize;

import android.widget.CompoundButton;

/**
 * Binds the checked state of compound buttons.
 */
final class SensorSetup {
    static final String CHECKED = "checked";

    private SensorSetup() {
    }

    static void apply(ViewBindingResolver registry) {
        registry.registerAndBind(ValueBinding.create(CHECKED, ValueCache.BOOLEAN, TypedConverter.forType(Boolean.class),
                PropertyAccessor.<Boolean, CompoundButton>forProperty(CompoundButton.class, boolean.class, CHECKED)));
    }
}

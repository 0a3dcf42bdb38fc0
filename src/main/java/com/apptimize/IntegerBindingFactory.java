/*
 * Checks that the accessor works on the given view class or a subclass of it, then wraps the
 * accessor in a value binding with the shared integer cache and a new converter.
 */
package com.apptimize;

import android.view.View;

/**
 * Builds the binding of an integer view property.
 */
final class IntegerBindingFactory {
    private IntegerBindingFactory() {
    }

    static <V extends View> ValueBinding<Number, Integer, V> create(String name, ValueAccessor<Integer, V> accessor,
                                                                    Class<V> viewClass) {
        if (!viewClass.isAssignableFrom(accessor.getViewType())) {
            // The message names the property and the rejected class.
            throw new IllegalArgumentException(name + ": " + viewClass);
        }
        return ValueBinding.create(name, ValueCache.INTEGER, new IntegerConverter(), accessor);
    }
}

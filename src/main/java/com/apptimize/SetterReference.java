package com.apptimize;

/**
 * Reflective accessor for a getter/setter pair; the same as {@link PropertyAccessor}.
 */
public class SetterReference<T, V> extends PropertyAccessor<T, V> {
    private SetterReference(Class<V> viewClass, Class<?> valueClass, String property) {
        super(viewClass, valueClass, property);
    }

    public static <T, V> SetterReference<T, V> of(Class<V> viewClass, Class<?> valueClass, String property) {
        return new SetterReference<T, V>(viewClass, valueClass, property);
    }
}

/*
 * Reads and writes a named property of a view class by reflection, finding public get/is/set
 * methods from the property name on every call. Both accessors wrap lookup, access and invocation
 * failures in a ConversionException prefixed with the property name.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective {@link ValueAccessor} for a property read by {@code get<Name>}/{@code is<Name>} and written by
 * {@code set<Name>}.
 */
public class PropertyAccessor<T, V> implements ValueAccessor<T, V> {
    private final Class<V> viewClass;
    private final Class<?> valueClass;
    private final String property;

    protected PropertyAccessor(Class<V> viewClass, Class<?> valueClass, String property) {
        this.viewClass = viewClass;
        this.valueClass = valueClass;
        this.property = property;
    }

    public static <T, V> PropertyAccessor<T, V> forProperty(Class<V> viewClass, Class<?> valueClass, String property) {
        return new PropertyAccessor<T, V>(viewClass, valueClass, property);
    }

    /**
     * Capitalizes only the first letter, so "text" gives "Text" and the methods looked up are
     * getText, isText and setText; an empty property stays empty.
     */
    private String suffix() {
        return property.isEmpty() ? property : Character.toUpperCase(property.charAt(0)) + property.substring(1);
    }

    @Override
    public Class<V> getViewType() {
        return viewClass;
    }

    /**
     * getMethod finds only public methods, inherited ones included; the is-form is tried only when
     * no public no-argument get-form exists.
     */
    @Override
    public Method getGetterMethod() throws NoSuchMethodException {
        try {
            return viewClass.getMethod("get" + suffix());
        } catch (NoSuchMethodException e) {
            return viewClass.getMethod("is" + suffix());
        }
    }

    Method getSetterMethod() throws NoSuchMethodException {
        // The parameter type must equal valueClass exactly, so int.class and Integer.class find
        // different setters.
        return viewClass.getMethod("set" + suffix(), valueClass);
    }

    @Override
    public void setValue(V target, T value) {
        try {
            getSetterMethod().invoke(target, value);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new ConversionException(property + ": " + e);
        } catch (InvocationTargetException e) {
            throw new ConversionException(property + ": " + e.getCause());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getValue(V target) {
        try {
            return (T) getGetterMethod().invoke(target);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new ConversionException(property + ": " + e);
        } catch (InvocationTargetException e) {
            throw new ConversionException(property + ": " + e.getCause());
        }
    }
}

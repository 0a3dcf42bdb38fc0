/*
 * Gets and sets a T value on a V target, and exposes that target's getter method.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ValueAccessor<T,V> {
    Class<V> getViewType();
    Method getGetterMethod() throws NoSuchMethodException;
    void setValue(V target, T value);
    T getValue(V target);
}

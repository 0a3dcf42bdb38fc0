/*
 * Decorator that passes every call to the wrapped accessor and, after each write, asks the view to
 * lay out again.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * Wraps an accessor so that the view is laid out again after each write.
 */
final class RelayoutAccessor<T, V extends View> implements ValueAccessor<T, V> {
    private final ValueAccessor<T, V> delegate;

    private RelayoutAccessor(ValueAccessor<T, V> delegate) {
        this.delegate = delegate;
    }

    static <T, V extends View> RelayoutAccessor<T, V> wrap(ValueAccessor<T, V> delegate) {
        return new RelayoutAccessor<T, V>(delegate);
    }

    @Override
    public Class<V> getViewType() {
        return delegate.getViewType();
    }

    @Override
    public Method getGetterMethod() throws NoSuchMethodException {
        return delegate.getGetterMethod();
    }

    @Override
    public void setValue(V target, T value) {
        delegate.setValue(target, value);
        // A written property may change the view's size or position; requestLayout schedules a new
        // measure and layout pass so the change takes effect.
        target.requestLayout();
    }

    @Override
    public T getValue(V target) {
        return delegate.getValue(target);
    }
}

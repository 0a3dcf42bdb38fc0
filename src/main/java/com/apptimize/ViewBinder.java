/*
 * Turns a Drawable accessor on a view into an ImageValue accessor: reads wrap the view's current
 * drawable, and writes convert the new ImageValue to a Drawable, given the old value.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class ViewBinder<V extends View> implements ValueAccessor<ImageValue, V> {
    private static final String tag = ViewBinder.class.getSimpleName();

    private DrawableCache cache;
    private ValueAccessor<Drawable, V> drawableAccessor;

    public ViewBinder(DrawableCache cache, ValueAccessor<Drawable, V> drawableAccessor) {
        this.cache = cache;
        this.drawableAccessor = drawableAccessor;
    }

    @Override
    public Class<V> getViewType() {
        return drawableAccessor.getViewType();
    }

    @Override
    public Method getGetterMethod() throws NoSuchMethodException {
        return drawableAccessor.getGetterMethod();
    }

    @Override
    public void setValue(V view, ImageValue value) {
        // The old value is read and attached to the cache before toDrawable receives it. A null
        // new value throws here.
        ImageValue oldValue = getValue(view);
        if (oldValue != null) {
            oldValue.attach(cache);
        }
        drawableAccessor.setValue(view, value.toDrawable(oldValue));
    }

    @Override
    public ImageValue getValue(V view) {
        return DrawableConverter.wrap(drawableAccessor.getValue(view));
    }
}

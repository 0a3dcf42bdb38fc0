package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class ViewBinder<V extends View> implements ValueAccessor<ImageValue, V> {
    private static final String tag = ViewBinder.class.getSimpleName();

    private DrawableCache binder;
    private ValueAccessor<Drawable, V> drawableBinder;

    public ViewBinder(DrawableCache binder, ValueAccessor<Drawable, V> drawableBinder) {
        this.binder = binder;
        this.drawableBinder = drawableBinder;
    }

    @Override
    public Class<V> getViewType() {
        return drawableBinder.getViewType();
    }

    @Override
    public Method getGetterMethod() throws NoSuchMethodException {
        return drawableBinder.getGetterMethod();
    }

    @Override
    public void setValue(V view, ImageValue value) {
        ImageValue oldState = getValue(view);
        if (oldState != null) {
            oldState.attach(binder);
        }
        drawableBinder.setValue(view, value.toDrawable(oldState));
    }

    @Override
    public ImageValue getValue(V view) {
        return DrawableConverter.wrap(drawableBinder.getValue(view));
    }
}

package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public class ViewBinder<V extends View> implements ValueAccessor<ViewState, V> {
    private static final String tag = ViewBinder.class.getSimpleName();

    private DrawableCache binder;
    private ValueAccessor<Drawable, V> drawableBinder;

    public ViewBinder(DrawableCache binder, ValueAccessor<Drawable, V> drawableBinder) {
        this.binder = binder;
        this.drawableBinder = drawableBinder;
    }

    @Override
    public Class<V> getValueType() {
        return drawableBinder.getValueType();
    }

    @Override
    public Method getGetterMethod() throws NoSuchMethodException {
        return drawableBinder.getGetterMethod();
    }

    @Override
    public void setValue(V view, ViewState value) {
        ViewState oldState = getValue(view);
        {
            oldState.attach(binder);
        }
        drawableBinder.setValue(view, value.createDrawable(oldState));
    }

    @Override
    public ViewState getValue(V view) {
        return TypeConverter.toViewState(drawableBinder.getValue(view));
    }
}

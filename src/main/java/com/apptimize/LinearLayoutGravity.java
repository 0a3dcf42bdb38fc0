/*
 * Reads and writes a LinearLayout's gravity through its public methods, and also returns the
 * getter as a reflective Method for callers that read the value that way.
 */
package com.apptimize;

import android.widget.LinearLayout;

import java.lang.reflect.Method;

/**
 * Accessor for the gravity of a LinearLayout.
 */
class LinearLayoutGravity implements ValueAccessor<Integer, LinearLayout> {
    @Override
    public Class<LinearLayout> getViewType() {
        return LinearLayout.class;
    }

    @Override
    public Method getGetterMethod() throws NoSuchMethodException {
        // getMethod finds only public methods, and throws NoSuchMethodException when there is
        // none.
        return LinearLayout.class.getMethod("getGravity");
    }

    @Override
    public void setValue(LinearLayout target, Integer value) {
        // Unboxing happens here, so a null value throws NullPointerException.
        target.setGravity(value);
    }

    @Override
    public Integer getValue(LinearLayout target) {
        return target.getGravity();
    }
}

/*
 * Reads and writes the vertical bits of a TextView's gravity: the getter masks getGravity, and the
 * setter passes the value with the mask to setGravityFlags.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Vertical part of a TextView's gravity.
 */
class EndGravity extends TextViewGravity {
    private static final int MASK = Gravity.VERTICAL_GRAVITY_MASK;

    @Override
    public Class<TextView> getViewType() {
        return TextView.class;
    }

    @Override
    public Method getGetterMethod() throws NoSuchMethodException {
        return TextView.class.getMethod("getGravity");
    }

    @Override
    public void setValue(TextView target, Integer value) {
        setGravityFlags(target, value, MASK);
    }

    @Override
    public Integer getValue(TextView target) {
        // For example, CENTER (0x11) masked with 0x70 gives CENTER_VERTICAL (0x10).
        return target.getGravity() & MASK;
    }
}

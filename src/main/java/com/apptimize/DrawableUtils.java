/*
 * Static helper that returns the Drawable wrapped inside an InsetDrawable.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

class DrawableUtils {

    /**
     * The NewApi suppression covers getDrawable, which older Android levels lack.
     */
    @SuppressLint("NewApi")
    public static Drawable unwrap(InsetDrawable drawable) {
        return drawable.getDrawable();
    }
}

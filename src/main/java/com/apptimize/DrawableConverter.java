package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

final class DrawableConverter {
    private DrawableConverter() {
    }

    /**
     * Wraps a Drawable read from a view; null, and a kind of drawable that has no image value, give null.
     */
    static ImageValue wrap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return new BitmapValue(null, (BitmapDrawable) drawable);
        }
        if (drawable instanceof InsetDrawable) {
            return wrap(DrawableUtils.unwrap((InsetDrawable) drawable));
        }
        if (drawable instanceof StateListDrawable) {
            return new StateListValue(null, (StateListDrawable) drawable, new ArrayList<int[]>());
        }
        return null;
    }
}

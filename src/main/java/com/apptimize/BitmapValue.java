/*
 * Image value backed by a single BitmapDrawable, which is its only drawable and is what toDrawable
 * returns whatever previous image is passed.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapValue extends ImageValue {
    private final BitmapDrawable drawable;

    public BitmapValue(DrawableCache cache, BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    @Override
    protected Drawable[] getDrawables() {
        return new Drawable[] {drawable};
    }

    @Override
    public Drawable toDrawable(ImageValue previous) {
        return drawable;
    }
}

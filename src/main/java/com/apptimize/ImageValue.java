package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * An image used as a property value. It knows the cache its drawables are registered in, and builds the Drawable
 * to set on a view from itself and the value it replaces.
 */
public abstract class ImageValue extends JsonElement {
    /**
     * Registers this value's drawables in the cache, so that their URIs resolve later.
     */
    public void attach(DrawableCache cache) {
        if (cache != null) {
            for (Drawable d : getDrawables()) {
                cache.put(d);
            }
        }
    }

    protected abstract Drawable[] getDrawables();

    public abstract Drawable toDrawable(ImageValue previous);
}

/*
 * Registers one binding, for a view's background, and supplies the shared helper that builds
 * Drawable bindings from image JSON.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.json.JSONObject;

/**
 * Binds the background image of views.
 */
final class ViewSetup {
    static final String BACKGROUND = "background";

    private ViewSetup() {
    }

    static void apply(ViewBindingResolver registry, Resources resources, ImageLoader imageLoader) {
        // Registered on View.class, so the background binding covers every view subclass.
        registry.registerAndBind(imageBinding(BACKGROUND, View.class, imageLoader));
    }

    /**
     * Binding of a Drawable property whose value is an image in its polymorphic JSON form.
     */
    static <V extends View> ValueBinding<JSONObject, ImageValue, V> imageBinding(String name, Class<V> viewClass,
                                                                               ImageLoader imageLoader) {
        // Each call makes a new DrawableCache that the converter and the ViewBinder of this one
        // binding share, so separate bindings never share a cache.
        DrawableCache cache = imageLoader.createDrawableCache();
        ImageValueConverter converter = ImageValueConverter.create(cache);
        ValueAccessor<Drawable, V> drawables = PropertyAccessor.forProperty(viewClass, Drawable.class, name);
        return ValueBinding.create(name, new ValueCacheImpl<JSONObject>(converter), converter,
                new ViewBinder<V>(cache, drawables));
    }
}

/*
 * Registers and binds the integer imageAlpha property of ImageViews on the resolver. The image
 * drawable name is only declared here.
 */
package com.apptimize;

import android.widget.ImageView;

/**
 * Binds the image alpha of ImageViews.
 */
final class ImageSetup {
    static final String IMAGE = "imageDrawable";
    static final String IMAGE_ALPHA = "imageAlpha";

    private ImageSetup() {
    }

    static void apply(ViewBindingResolver registry) {
        // The property name doubles as the binding name and as the name passed to the accessor
        // lookup on ImageView.
        registry.registerAndBind(ValueBinding.create(IMAGE_ALPHA, ValueCache.INTEGER, new IntegerConverter(),
                PropertyAccessor.<Integer, ImageView>forProperty(ImageView.class, int.class, IMAGE_ALPHA)));
    }
}

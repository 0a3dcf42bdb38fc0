/*
 * Registers an image binding for ImageView, reusing the background helper with the image property
 * name.
 */
package com.apptimize;

import android.widget.ImageView;

/**
 * Binds the image of ImageViews.
 */
final class ViewSetupExtras {
    private ViewSetupExtras() {
    }

    static void apply(ViewBindingResolver registry, ImageLoader imageLoader) {
        registry.registerAndBind(ViewSetup.imageBinding(ImageSetup.IMAGE, ImageView.class, imageLoader));
    }
}

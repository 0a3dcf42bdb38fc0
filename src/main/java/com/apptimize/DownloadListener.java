/*
 * Hands a finished bitmap download, with its URI and generation, back to the image loader given at
 * construction.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class DownloadListener {
    final ImageLoader loader;

    DownloadListener(ImageLoader loader) {
        this.loader = loader;
    }

    void onBitmapLoaded(URI uri, Bitmap bitmap, int generation) {
        loader.onBitmapLoaded(uri, bitmap, generation);
    }
}

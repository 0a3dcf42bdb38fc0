package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class DownloadListener {
    final ImageLoader outer;

    DownloadListener(ImageLoader outer) {
        this.outer = outer;
    }

    void onBitmapLoaded(URI uri, Bitmap bitmap, int generation) {
        outer.onBitmapLoaded(uri, bitmap, generation);
    }
}

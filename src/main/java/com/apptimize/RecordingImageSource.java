/*
 * DrawableCache whose get never loads an image and only notes the requested URI. Callers can clear
 * the list, let code request images, then read back a copy of the URIs in request order.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

// Hands out one shared 1x1 drawable and records every requested URI.
class RecordingImageSource implements DrawableCache {
    final ImageLoader imageLoader;

    private List<URI> uris;

    private Bitmap bitmap;
    private BitmapDrawable drawable;

    RecordingImageSource(ImageLoader imageLoader) {
        // Must be assigned before the drawable is built, because getResources delegates to the
        // image loader.
        this.imageLoader = imageLoader;
        uris = new ArrayList<URI>();
        // A single 1x1 ALPHA_8 bitmap is created once and backs the drawable returned by every
        // get.
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        drawable = new BitmapDrawable(getResources(), bitmap);
    }

    public synchronized void clearUris() {
        uris.clear();
    }

    public synchronized List<URI> getUris() {
        // Returns a copy, so callers can iterate it while other threads keep adding.
        return new ArrayList<URI>(uris);
    }

    @Override
    public void put(Drawable d) {
        // Storing and reverse lookup are unsupported here; this cache only serves get.
        throw new UnsupportedOperationException();
    }

    @Override
    public URI toUri(Drawable d) {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized Drawable get(URI uri) {
        // Every call is recorded in order, including repeated URIs.
        uris.add(uri);
        return drawable;
    }

    @Override
    public Resources getResources() {
        return imageLoader.getResources();
    }

}

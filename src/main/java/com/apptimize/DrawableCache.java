/*
 * Contract for a Drawable store keyed by URI, covering lookup, insertion, Resources access and
 * mapping a Drawable back to its URI.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableCache {
    Drawable get(URI resourceName);

    void put(Drawable drawable);

    Resources getResources();

    URI toUri(Drawable wrapper) throws URISyntaxException;
}

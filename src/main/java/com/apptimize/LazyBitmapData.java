package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;

/**
 * JSON value that yields the image data of a bitmap only when it is written out.
 */
class LazyBitmapData {
    private final BitmapDrawable drawable;

    LazyBitmapData(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public String toString() {
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encode(out.toByteArray());
    }
}

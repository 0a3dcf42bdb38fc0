/*
 * Sets the stored clip as the primary clip of the clipboard service found through the given
 * context; the thread name argument is not kept.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Puts a clip on the system clipboard. */
class ClipRunnable implements Runnable {
    final Context context;
    final ClipData clipData;

    ClipRunnable(Context context, ClipData clipData, String threadName) {
        this.context = context;
        this.clipData = clipData;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the context has no clipboard service, the clip is dropped without any error.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
    }
}

/*
 * Verbose logging helpers that log the message, a space and the view's or item's string form,
 * tagged with this class's simple name.
 */
package com.apptimize;

import android.view.View;

final class ViewDebug {
    private static final String TAG = ViewDebug.class.getSimpleName();

    private ViewDebug() {
    }

    static void logView(String message, View view) {
        Logger.verbose(TAG, message + " " + view);
    }

    static void logItem(String message, Item item) {
        Logger.verbose(TAG, message + " " + item);
    }
}

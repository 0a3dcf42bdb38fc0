/*
 * Forwards each global layout pass of a view tree to the event reporter of the given ViewEditor,
 * read at callback time.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class GlobalLayoutForwarder implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewEditor editor;

    GlobalLayoutForwarder(ViewEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onGlobalLayout() {
        editor.eventReporter.handleGlobalLayout();
    }
}

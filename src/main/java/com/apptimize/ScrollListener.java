/*
 * Turns each scroll of the observed view tree into the same handling as a global layout pass.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewEditor editor;

    ScrollListener(ViewEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onScrollChanged() {
        editor.eventReporter.handleGlobalLayout();
    }
}

package com.apptimize;

import android.view.View;

/**
 * Asks the tracker for a check when an observed item view changes.
 */
class ItemViewListener {
    final ViewEditor editor;

    ItemViewListener(ViewEditor editor) {
        this.editor = editor;
    }

    void onViewChanged(View view) {
        editor.scheduleCheck();
    }
}

package com.apptimize;

import android.view.View;

/**
 * Asks the tracker for a check when an observed item view changes.
 */
class ItemViewListener {
    final ViewEditor outer;

    ItemViewListener(ViewEditor outer) {
        this.outer = outer;
    }

    void onViewChanged(View view) {
        outer.scheduleCheck();
    }
}

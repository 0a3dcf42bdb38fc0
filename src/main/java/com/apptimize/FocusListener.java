package com.apptimize;

import android.view.View;

/**
 * Asks the tracker for a check when an observed item view changes.
 */
class FocusListener {
    final ViewEditor outer;

    FocusListener(ViewEditor outer) {
        this.outer = outer;
    }

    void onViewChanged(View view) {
        outer.scheduleCheck();
    }
}

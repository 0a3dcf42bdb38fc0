package com.apptimize;

import android.view.View;

/**
 * Asks the tracker for a check when an observed item view changes.
 */
class FocusListener {
    final ViewTracker2 outer;

    FocusListener(ViewTracker2 outer) {
        this.outer = outer;
    }

    void onViewChanged(View view) {
        outer.scheduleCheck();
    }
}

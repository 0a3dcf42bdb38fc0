package com.apptimize;

/**
 * Reloads all view roots when the test manager's experiments change.
 */
class ExperimentListener {
    final ViewTracker2 outer;

    ExperimentListener(ViewTracker2 outer) {
        this.outer = outer;
    }

    void onUpdate() {
        outer.reloadAll();
    }
}

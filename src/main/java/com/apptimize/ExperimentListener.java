package com.apptimize;

/**
 * Reloads all view roots when the test manager's experiments change.
 */
class ExperimentListener {
    final ViewEditor outer;

    ExperimentListener(ViewEditor outer) {
        this.outer = outer;
    }

    void onUpdate() {
        outer.reloadAll();
    }
}

package com.apptimize;

/**
 * Reloads all view roots when the test manager's experiments change.
 */
class ExperimentListener {
    final ViewEditor editor;

    ExperimentListener(ViewEditor editor) {
        this.editor = editor;
    }

    void onUpdate() {
        editor.reloadAll();
    }
}

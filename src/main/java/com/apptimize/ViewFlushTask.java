/*
 * Message whose run makes the view editor reload everything through reloadAll.
 */
package com.apptimize;

class ViewFlushTask extends SdkMessage {
    final ViewEditor editor;

    @Override
    public void run() {
        editor.reloadAll();
    }

    ViewFlushTask(ViewEditor viewEditor) {
        super();
        editor = viewEditor;
    }
}

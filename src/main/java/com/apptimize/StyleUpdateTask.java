/*
 * Forwards a style update to the editor's scheduler by posting a StyleApplyTask that wraps this
 * task, so the version and style list travel with it.
 */
package com.apptimize;

import java.util.List;

class StyleUpdateTask extends SdkMessage {
    final Integer styleVersion;
    final List<VisualChange> styles;
    final ViewEditor editor;

    StyleUpdateTask(ViewEditor editor, Integer styleVersion, List<VisualChange> styles) {
        super();
        this.editor = editor;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        this.editor.scheduler.post(new StyleApplyTask(this));
    }
}

package com.apptimize;

/**
 * Inserts the loaded styles into the match tree, unless a newer load has begun, and refreshes the roots.
 */
class StyleApplyTask extends SdkMessage {
    final StyleUpdateTask updateTask;

    StyleApplyTask(StyleUpdateTask updateTask) {
        this.updateTask = updateTask;
    }

    @Override
    public void run() {
        ViewEditor editor = updateTask.editor;
        Integer current = editor.matchTree.getFirstGeneration();
        if (updateTask.styleVersion == null ? current != null : !updateTask.styleVersion.equals(current)) {
            return;
        }
        editor.matchTree.insert(updateTask.styles);
        new MatchTreeRefreshTask(editor, false).run();
    }
}

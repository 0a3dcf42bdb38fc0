package com.apptimize;

/**
 * Pushes the visual-change trie to every view root of a {@link ViewEditor}; with clear, the trie is
 * first rebuilt from the test manager's current visual changes.
 */
class MatchTreeRefreshTask extends SdkMessage {
    final ViewEditor editor;
    final boolean clear;

    MatchTreeRefreshTask(ViewEditor editor, boolean clear) {
        this.editor = editor;
        this.clear = clear;
    }

    @Override
    public void run() {
        if (clear) {
            java.util.List<VisualChange> overrides = editor.testManager.getOverrides();
            MatchTree tree = MatchTree.create();
            if (overrides != null) {
                tree.insert(overrides);
            }
            editor.matchTree = tree;
        }
        new ListenerNotifyTask(this).run();
    }
}

/*
 * Queued task that, when run, drops a fragment's entry from the editor's fragmentViews map.
 */
package com.apptimize;

class RemoveFragmentTask extends SdkMessage {
    final ViewEditor editor;
    final FragmentRef fragment;

    RemoveFragmentTask(ViewEditor editor, FragmentRef fragment) {
        this.editor = editor;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        editor.fragmentViews.remove(fragment);
    }
}

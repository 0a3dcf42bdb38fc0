/*
 * Attaches listeners for a fragment's view. It first registers the fragment. When the fragment
 * passes the filter, listeners are wired to the view the editor resolves for it. Otherwise the
 * editor collects the fragment's actions and listeners are attached with no view.
 */
package com.apptimize;

import android.view.View;

class FragmentViewTask extends SdkMessage {
    final ViewEditor editor;
    final Integer pageAdapterPosition;
    final Object fragment;
    final View root;

    @Override
    public void run() {
        editor.listeners.register(fragment);
        Boolean visible = editor.visibilityFlags.get(fragment);
        // Takes the resolved-view path when filtering is off or the fragment is flagged visible; a
        // missing flag counts as not visible.
        if (!editor.filterEnabled || visible != null && visible) {
            editor.attachListeners(editor.getObjectView(fragment, root, pageAdapterPosition), root);
            // With a nonzero debug flag, execution falls through and also runs the no-view path
            // below.
            if (ViewEditor.debugFlag == 0) {
                return;
            }
        }
        editor.getObjectActions(fragment, pageAdapterPosition);
        editor.attachListeners(null, root);
    }

    FragmentViewTask(ViewEditor viewEditor, Object object, View rootView, Integer position) {
        super();
        editor = viewEditor;
        fragment = object;
        root = rootView;
        pageAdapterPosition = position;
    }
}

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
        Boolean boolean1 = (Boolean) editor.visibilityFlags.get(fragment);
        if (!editor.filterEnabled || boolean1 != null && boolean1) {
            editor.attachListeners(editor.getObjectView(fragment, root, pageAdapterPosition), root);
            if (ViewEditor.debugFlag == 0) {
                return;
            }
        }
        editor.getObjectActions(fragment, pageAdapterPosition);
        editor.attachListeners(null, root);
    }

    FragmentViewTask(ViewEditor viewEditor, Object obj, View view, Integer integer) {
        super();
        editor = viewEditor;
        fragment = obj;
        root = view;
        pageAdapterPosition = integer;
    }
}

package com.apptimize;

import android.view.View;

class FragmentViewTask extends SdkMessage {
    final ViewEditor outer;
    final Integer pageAdapterPosition;
    final Object fragment;
    final View root;

    @Override
    public void run() {
        outer.listeners.register(fragment);
        Boolean boolean1 = (Boolean) outer.visibilityFlags.get(fragment);
        if (!outer.filterEnabled || boolean1 != null && boolean1) {
            outer.attachListeners(outer.getObjectView(fragment, root, pageAdapterPosition), root);
            if (ViewEditor.debugFlag == 0) {
                return;
            }
        }
        outer.getObjectActions(fragment, pageAdapterPosition);
        outer.attachListeners(null, root);
    }

    FragmentViewTask(ViewEditor viewtracker2, Object obj, View view, Integer integer) {
        super();
        outer = viewtracker2;
        fragment = obj;
        root = view;
        pageAdapterPosition = integer;
    }
}

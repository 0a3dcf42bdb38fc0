package com.apptimize;

import android.view.View;

class FragmentViewTask extends SdkMessage {
    final ViewTracker2 outer;
    final Integer pageAdapterPosition;
    final Object fragment;
    final View root;

    @Override
    public void run() {
        outer.fragmentRegistry.register(fragment);
        Boolean boolean1 = (Boolean) outer.fragmentVisibility.get(fragment);
        if (!outer.onlyVisibleFragments || boolean1 != null && boolean1) {
            ViewTracker2.access$1500(outer, ViewTracker2.access$2000(outer, fragment, root, pageAdapterPosition), root);
            if (ViewTracker2.debugFlag == 0) {
                return;
            }
        }
        ViewTracker2.access$2100(outer, fragment, pageAdapterPosition);
        ViewTracker2.access$1500(outer, null, root);
    }

    FragmentViewTask(ViewTracker2 viewtracker2, Object obj, View view, Integer integer) {
        super();
        outer = viewtracker2;
        fragment = obj;
        root = view;
        pageAdapterPosition = integer;
    }
}

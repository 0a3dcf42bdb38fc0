package com.apptimize;

import android.view.View;

/**
 * Forwards view events to a {@link ViewTracker2}.
 */
class ViewEventForwarder implements ViewEventListener {
    final ViewTracker2 host;

    ViewEventForwarder(ViewTracker2 host) {
        this.host = host;
    }

    @Override
    public void onViewAction(FragmentRef fragment, View view) {
        host.registerFragmentView(fragment, view);
    }

    @Override
    public void onAction(FragmentRef fragment) {
        host.removeFragment(fragment);
    }
}

package com.apptimize;

import android.view.View;

/**
 * Forwards view events to a {@link ViewTracker2}.
 */
class ViewEventForwarder implements ViewEventListener {
    final ViewTracker2 host;

    private ViewEventForwarder(ViewTracker2 host) {
        this.host = host;
    }

    @Override
    public void onViewAction(FragmentRef fragment, View view) {
        host.onViewAction(fragment, view);
    }

    @Override
    public void onAction(FragmentRef fragment) {
        host.onAction(fragment);
    }
}

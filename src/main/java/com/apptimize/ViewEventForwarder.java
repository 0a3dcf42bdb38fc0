package com.apptimize;

import android.view.View;

/**
 * Forwards view events to a {@link ViewEditor}.
 */
class ViewEventForwarder implements ViewEventListener {
    final ViewEditor host;

    ViewEventForwarder(ViewEditor host) {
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

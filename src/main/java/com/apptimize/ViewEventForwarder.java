package com.apptimize;

import android.view.View;

/**
 * Forwards view events to a {@link ViewEditor}.
 */
class ViewEventForwarder implements ViewEventListener {
    final ViewEditor editor;

    ViewEventForwarder(ViewEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onViewAction(FragmentRef fragment, View view) {
        editor.registerFragmentView(fragment, view);
    }

    @Override
    public void onAction(FragmentRef fragment) {
        editor.removeFragment(fragment);
    }
}

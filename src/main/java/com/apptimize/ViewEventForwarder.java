/*
 * Passes fragment view lifecycle events straight to a ViewEditor. A created view is registered
 * there, and a fragment that is gone is removed.
 */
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
    public void onFragmentViewCreated(FragmentRef fragment, View view) {
        editor.registerFragmentView(fragment, view);
    }

    @Override
    public void onFragmentGone(FragmentRef fragment) {
        editor.removeFragment(fragment);
    }
}

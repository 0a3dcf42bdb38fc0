/*
 * On run, finds the activity behind a fragment's top-level view and loads the fragment's actions.
 * It then attaches listeners to the fragment's view when the activity is trackable, or with no
 * fragment view otherwise.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

class RegisterFragmentTask extends SdkMessage {
    final ViewEditor editor;
    final FragmentRef fragment;
    final View topLevel;

    RegisterFragmentTask(ViewEditor editor, FragmentRef fragment, View topLevel) {
        this.editor = editor;
        this.fragment = fragment;
        this.topLevel = topLevel;
    }

    @Override
    public void run() {
        Context context = topLevel.getContext();
        // Unwraps ContextWrapper layers until an Activity appears; a context that is neither ends
        // the loop, and the task then returns without effect.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        editor.getFragmentActions(activity, fragment);
        if (editor.isTrackable(activity)) {
            editor.attachListeners(editor.getFragmentView(activity, fragment, topLevel), topLevel);
        } else {
            editor.attachListeners(null, topLevel);
        }
    }
}

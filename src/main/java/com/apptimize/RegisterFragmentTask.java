package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

class RegisterFragmentTask extends SdkMessage {
    final ViewEditor outer;
    final FragmentRef fragment;
    final View topLevel;

    RegisterFragmentTask(ViewEditor outer, FragmentRef fragment, View topLevel) {
        this.outer = outer;
        this.fragment = fragment;
        this.topLevel = topLevel;
    }

    @Override
    public void run() {
        Context context = topLevel.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        outer.getFragmentActions(activity, fragment);
        if (outer.isTrackable(activity)) {
            outer.attachListeners(outer.getFragmentView(activity, fragment, topLevel), topLevel);
        } else {
            outer.attachListeners(null, topLevel);
        }
    }
}

package com.apptimize;

class RemoveFragmentTask extends SdkMessage {
    final ViewTracker2 outer;
    final FragmentRef fragment;

    RemoveFragmentTask(ViewTracker2 outer, FragmentRef fragment) {
        this.outer = outer;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        outer.fragmentViews.remove(fragment);
    }
}

package com.apptimize;

class RemoveFragmentTask extends SdkMessage {
    final ViewEditor outer;
    final FragmentRef fragment;

    RemoveFragmentTask(ViewEditor outer, FragmentRef fragment) {
        this.outer = outer;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        outer.fragmentViews.remove(fragment);
    }
}

package com.apptimize;

class ResumeTask2 extends SdkMessage {
    final ViewEditor outer;

    ResumeTask2(ViewEditor outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.reloadAll();
    }
}

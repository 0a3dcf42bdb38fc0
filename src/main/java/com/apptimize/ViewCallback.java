package com.apptimize;

/** The main-thread step of {@link ActivityPostTask}: captures the attached activity's screen and hierarchy. */
class ViewCallback extends SdkMessage {
    final ActivityPostTask outer;

    ViewCallback(ActivityPostTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.capture();
    }
}

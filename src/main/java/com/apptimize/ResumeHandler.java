package com.apptimize;

/** Holds whether the app has resumed; {@link ResumeTask} marks it so. */
class ResumeHandler {
    static final String TAG = ResumeHandler.class.getSimpleName();
    private boolean resumed;

    synchronized void setResumed(boolean resumed) {
        this.resumed = resumed;
    }
}

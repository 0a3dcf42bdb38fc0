package com.apptimize;

/** The SDK's unit of work: every task is posted to a thread, handler or executor as one of these. */
public abstract class SdkMessage implements Runnable {
    static boolean flag;
    static boolean testMode;
    static boolean debugFlag;
    static boolean countRuns;

    public SdkMessage() {
    }

    @Override
    public abstract void run();
}

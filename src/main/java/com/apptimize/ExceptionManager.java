package com.apptimize;

/**
 * Reports exceptions caught in background work.
 */
public class ExceptionManager {
    public void report(String tag, Throwable throwable) {
        Logger.error(tag, throwable.getMessage(), throwable);
    }
}

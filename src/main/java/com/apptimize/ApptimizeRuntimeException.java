/*
 * Unchecked exception that can be thrown bare or wrapping a cause.
 */
package com.apptimize;

public class ApptimizeRuntimeException extends RuntimeException {

    public ApptimizeRuntimeException() {
        super();
    }

    public ApptimizeRuntimeException(Throwable thr) {
        super(thr);
    }
}

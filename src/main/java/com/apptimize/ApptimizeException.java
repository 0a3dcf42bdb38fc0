package com.apptimize;

/** Thrown when a value given to the SDK is not in the expected form. */
public class ApptimizeException extends RuntimeException {
    public ApptimizeException(String message) {
        super(message);
    }
}

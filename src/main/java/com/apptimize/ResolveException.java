package com.apptimize;

/**
 * A property value could not be read from or written to a view.
 */
public class ResolveException extends Exception {
    public ResolveException(String message) {
        super(message);
    }
}

package com.apptimize;

/**
 * A {@link ResolveException} that is expected often and logged only when all errors are logged.
 */
public class QuietResolveException extends ResolveException {
    public QuietResolveException(String message) {
        super(message);
    }
}

package com.apptimize;

/**
 * A value could not be converted between its JSON and its Java form.
 */
public class ConversionException extends RuntimeException {
    public ConversionException(String message) {
        super(message);
    }
}

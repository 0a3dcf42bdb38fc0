package com.apptimize;

/** Thrown when stored or downloaded metadata is not in the expected form. */
public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }
}

/*
 * Checked exception carrying only a detail message, which callers must declare or catch.
 */
package com.apptimize;

public class SdkException extends Exception {
    private static final long serialVersionUID = -2067110583615592536L;

    public SdkException(String detailMessage) {
        super(detailMessage);
    }
}

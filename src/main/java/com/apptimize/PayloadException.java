/*
 * An IOException that carries only a message and no cause.
 */
package com.apptimize;

import java.io.IOException;

public class PayloadException extends IOException {
    public PayloadException(String message) {
        super(message);
    }
}

/*
 * Wraps Android's Base64: encode emits one unbroken line, and decode uses the default flags.
 */
package com.apptimize;

/**
 * Base64 without line breaks.
 */
final class Base64 {
    private Base64() {
    }

    static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}

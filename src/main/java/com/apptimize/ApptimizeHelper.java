/*
 * Exposes one static reset that does nothing but disable the Apptimize SDK.
 */
package com.apptimize;

public class ApptimizeHelper {
    public static void reset() {
        Apptimize.disable();
    }
}

/*
 * Holds one process-wide debug switch, false unless set.
 */
package com.apptimize;

final class SdkFlags {
    static boolean debugEnabled;

    private SdkFlags() {
    }
}

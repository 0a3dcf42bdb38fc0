/*
 * Holds one static switch, logAllErrors, in a class that cannot be instantiated.
 */
package com.apptimize;

final class DebugSettings {
    static boolean logAllErrors;

    private DebugSettings() {
    }
}

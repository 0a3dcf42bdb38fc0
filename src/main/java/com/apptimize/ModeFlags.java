/*
 * Holds one shared static mode integer, and the private constructor prevents instances.
 */
package com.apptimize;

final class ModeFlags {
    static int mode;

    private ModeFlags() {
    }
}

package com.apptimize;

/** Opaque flag; stays false unless a loop is cut short. */
final class ToggleFlags {
    static boolean toggled;

    private ToggleFlags() {
    }
}

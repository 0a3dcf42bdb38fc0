package com.apptimize;

/** Fixed toggles: nothing sets them. */
final class FlowFlags {
    static boolean state;
    static boolean inverted;
    static int mode;

    private FlowFlags() {
    }
}

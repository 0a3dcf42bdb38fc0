package com.apptimize;

/** Opaque loop condition; stays false. */
final class LoopFlags {
    static boolean stop;

    private LoopFlags() {
    }
}

package com.apptimize;

/** Fixed toggle, read as a condition; it stays false. */
final class VariantFlags {
    static boolean enabled;

    private VariantFlags() {
    }
}

package com.apptimize;

/** Marks the package-visible constructor of ResponseParser. */
final class ConstructorTag {
    private ConstructorTag() {
    }
}

package com.apptimize;

/** Marks the package-private constructors that stand for private ones; callers pass {@code null}. */
final class ConstructorMarker {
    private ConstructorMarker() {
    }
}

package com.apptimize;

/** The object-layout offsets that the native hook engine needs, as read through Unsafe. */
class UnsafeOffsets {
    final long classOffset;
    final long methodOffset;
    final long fieldOffset;
    final int arrayBaseOffset;
    final int arrayIndexScale;

    UnsafeOffsets(long classOffset, long methodOffset, long fieldOffset, int arrayBaseOffset, int arrayIndexScale) {
        this.classOffset = classOffset;
        this.methodOffset = methodOffset;
        this.fieldOffset = fieldOffset;
        this.arrayBaseOffset = arrayBaseOffset;
        this.arrayIndexScale = arrayIndexScale;
    }
}

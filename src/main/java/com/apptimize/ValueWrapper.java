package com.apptimize;

/** Turns the method id that native code passes back into the reference the hook was registered under. */
class ValueWrapper {
    static Integer wrap(long methodId) {
        return Integer.valueOf((int) methodId);
    }
}

package com.apptimize;

/** Reads a dynamic variable's name and current value. */
final class VariableAccess {
    private VariableAccess() {
    }

    static String getName(ApptimizeVar<?> variable) {
        return variable.name;
    }

    static Object getValue(ApptimizeVar<?> variable) {
        return variable.value;
    }
}

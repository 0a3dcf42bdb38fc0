package com.apptimize;

/** Which variables a lookup covers. */
enum VariableScope {
    ALL;

    static VariableScope all() {
        return ALL;
    }
}

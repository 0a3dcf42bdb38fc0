package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/** Reads a feature flag of the user's variants; leaves it off when there is none. */
class BooleanTask extends SdkMessage {
    final BooleanFlagGetter getter;
    final AtomicBoolean flag;

    BooleanTask(BooleanFlagGetter getter, AtomicBoolean flag) {
        this.getter = getter;
        this.flag = flag;
    }

    @Override
    public void run() {
        TestManager manager = TestManager.current;
        Object value = manager != null ? manager.getVariableValue(getter.name) : null;
        if (value instanceof Boolean) {
            flag.set((Boolean) value);
        }
    }
}

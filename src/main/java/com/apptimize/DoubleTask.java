package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads a double variable of the user's variants; keeps the default when there is none. */
class DoubleTask extends SdkMessage {
    final DoubleVariableGetter getter;
    final AtomicReference<Double> ref;

    DoubleTask(DoubleVariableGetter getter, AtomicReference<Double> ref) {
        this.getter = getter;
        this.ref = ref;
    }

    @Override
    public void run() {
        TestManager manager = TestManager.current;
        Object value = manager != null ? manager.getVariableValue(getter.varName) : null;
        if (value instanceof Number) {
            ref.set(((Number) value).doubleValue());
        }
    }
}

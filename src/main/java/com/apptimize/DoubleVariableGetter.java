/*
 * Provider whose get() runs a DoubleTask through MainThread.run and returns the value that task
 * leaves in a holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DoubleVariableGetter extends NamedProvider<Double> {

    final double defaultValue;
    final String varName;
    final ApptimizeOptions options;

    DoubleVariableGetter(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double get() {
        // The holder is seeded with defaultValue, so a default of 2.5 comes back as 2.5 when the
        // task stores nothing.
        AtomicReference<Double> ref = new AtomicReference<Double>(defaultValue);
        MainThread.run(new DoubleTask(this, ref));
        return ref.get();
    }
}

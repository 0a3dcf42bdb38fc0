/*
 * Provider whose get() runs a BooleanTask through MainThread.run, passing itself and a flag
 * holder, and returns the flag the task leaves.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class BooleanFlagGetter extends NamedProvider<Boolean> {
    final String name;
    final ApptimizeOptions options;

    BooleanFlagGetter(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean get() {
        // The flag starts false, so get() yields false unless the task sets it.
        AtomicBoolean flag = new AtomicBoolean(false);
        MainThread.run(new BooleanTask(this, flag));
        return flag.get();
    }
}

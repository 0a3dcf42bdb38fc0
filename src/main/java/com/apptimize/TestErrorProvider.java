/*
 * Provider whose get() runs a CaptureErrorTask through MainThread.run, passing itself and a
 * holder, and returns the RuntimeException the task stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class TestErrorProvider extends NamedProvider<RuntimeException> {

    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    TestErrorProvider(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException get() {
        // The holder starts empty, so get() returns null when the task records no exception.
        AtomicReference<RuntimeException> ref = new AtomicReference<RuntimeException>();
        MainThread.run(new CaptureErrorTask(this, ref));
        return ref.get();
    }
}

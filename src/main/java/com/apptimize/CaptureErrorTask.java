package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Runs a code-block test on the main thread and keeps the RuntimeException it throws. */
class CaptureErrorTask extends SdkMessage {
    final TestErrorProvider provider;
    final AtomicReference<RuntimeException> ref;

    CaptureErrorTask(TestErrorProvider provider, AtomicReference<RuntimeException> ref) {
        this.provider = provider;
        this.ref = ref;
    }

    @Override
    public void run() {
        try {
            provider.test.baseline();
        } catch (RuntimeException e) {
            ref.set(e);
        }
    }
}

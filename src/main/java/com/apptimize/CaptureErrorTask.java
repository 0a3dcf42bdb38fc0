package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a code-block test on the main thread: the public method named after the user's variant in the test, or the
 * baseline when there is none; keeps the RuntimeException it throws.
 */
class CaptureErrorTask extends SdkMessage {
    final TestErrorProvider provider;
    final AtomicReference<RuntimeException> ref;

    CaptureErrorTask(TestErrorProvider provider, AtomicReference<RuntimeException> ref) {
        this.provider = provider;
        this.ref = ref;
    }

    @Override
    public void run() {
        TestManager manager = TestManager.current;
        String variant = manager != null ? manager.runTest(provider.testName) : null;
        try {
            Method code = variant != null ? codeBlock(variant) : null;
            if (code != null) {
                code.invoke(provider.test);
            } else {
                provider.test.baseline();
            }
        } catch (RuntimeException e) {
            ref.set(e);
        } catch (InvocationTargetException e) {
            ref.set(e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new RuntimeException(e.getCause()));
        } catch (IllegalAccessException e) {
            ref.set(new IllegalStateException(e));
        }
    }

    private Method codeBlock(String variant) {
        try {
            return provider.test.getClass().getMethod(variant);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}

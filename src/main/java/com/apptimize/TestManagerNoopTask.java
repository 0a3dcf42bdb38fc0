/*
 * Holds a test manager reference, but its run does nothing when executed.
 */
package com.apptimize;

class TestManagerNoopTask extends SdkMessage {
    final TestManager testManager;

    TestManagerNoopTask(TestManager testManager) {
        super();
        this.testManager = testManager;
    }

    @Override
    public void run() {
    }
}

/*
 * Queued message that calls update on its test manager on whichever thread runs it.
 */
package com.apptimize;

class TestManagerUpdateTask extends SdkMessage {
    final TestManager testManager;

    TestManagerUpdateTask(TestManager testManager) {
        super();
        this.testManager = testManager;
    }

    @Override
    public void run() {
        this.testManager.update();
    }
}

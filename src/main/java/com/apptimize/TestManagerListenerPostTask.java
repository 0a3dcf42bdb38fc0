/*
 * Moves update-listener notification onto the thread pool under the test manager's tag by
 * submitting an UpdateListenerNotifyTask that wraps this task.
 */
package com.apptimize;

class TestManagerListenerPostTask extends SdkMessage {
    final TestManager testManager;

    TestManagerListenerPostTask(TestManager testManager) {
        super();
        this.testManager = testManager;
    }

    @Override
    public void run() {
        ThreadPoolFactory.submit(TestManager.TAG, new UpdateListenerNotifyTask(this));
    }
}

/*
 * Delivers one test-run event to a single listener, turning the stored first-run boolean into the
 * YES or NO value the listener's callback takes.
 */
package com.apptimize;

class TestRunNotifyTask extends SdkMessage {
    final boolean firstRun;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final TestManager testManager;

    TestRunNotifyTask(TestManager testManager, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean firstRun) {
        super();
        this.testManager = testManager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        Apptimize.IsFirstTestRun isFirstTestRun = this.firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO;
        // Runs on the thread that executes this task; a throwing listener propagates to it.
        this.listener.onTestRun(this.testInfo, isFirstTestRun);
    }
}

package com.apptimize;

class TestRunNotifyTask extends SdkMessage {
    final boolean firstRun;
    final Apptimize.OnTestRunListener onTestRunListenerCopy;
    final ApptimizeTestInfo testInfo;
    final TestManager testManager;

    TestRunNotifyTask(TestManager testManager, Apptimize.OnTestRunListener onTestRunListenerCopy, ApptimizeTestInfo testInfo, boolean firstRun) {
        super();
        this.testManager = testManager;
        this.onTestRunListenerCopy = onTestRunListenerCopy;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        Apptimize.IsFirstTestRun isFirstTestRun = this.firstRun ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO;
        this.onTestRunListenerCopy.onTestRun(this.testInfo, isFirstTestRun);
    }
}

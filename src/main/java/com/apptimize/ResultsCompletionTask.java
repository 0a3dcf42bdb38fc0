package com.apptimize;

class ResultsCompletionTask extends SdkMessage {
    final ConfigParser resultsV3;
    final SdkMessage completionCallback;
    final TestManager owner;

    ResultsCompletionTask(TestManager testManager, ConfigParser configParser, SdkMessage sdkMessage) {
        this.owner = testManager;
        this.resultsV3 = configParser;
        this.completionCallback = sdkMessage;
    }

    @Override
    public void run() {
        TestManager.takeResults(this.owner, this.resultsV3);
        this.completionCallback.run();
    }
}

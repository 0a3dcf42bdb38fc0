package com.apptimize;

class ResultsCompletionTask extends SdkMessage {
    final AssignmentResults resultsV3;
    final SdkMessage completionCallback;
    final TestManager owner;

    ResultsCompletionTask(TestManager testManager, AssignmentResults configParser, SdkMessage sdkMessage) {
        this.owner = testManager;
        this.resultsV3 = configParser;
        this.completionCallback = sdkMessage;
    }

    @Override
    public void run() {
        TestManager.access$900(this.owner, this.resultsV3);
        this.completionCallback.run();
    }
}

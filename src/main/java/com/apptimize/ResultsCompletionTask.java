/*
 * Hands new assignment results to the test manager through TestManager.takeResults, then runs the
 * completion callback. The callback is invoked without a null check, so it must be non-null.
 */
package com.apptimize;

class ResultsCompletionTask extends SdkMessage {
    final AssignmentResults resultsV3;
    final SdkMessage completionCallback;
    final TestManager owner;

    ResultsCompletionTask(TestManager testManager, AssignmentResults resultsV3, SdkMessage completionCallback) {
        this.owner = testManager;
        this.resultsV3 = resultsV3;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        TestManager.takeResults(this.owner, this.resultsV3);
        this.completionCallback.run();
    }
}

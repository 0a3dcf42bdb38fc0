/*
 * Sends one enrollment notification to a listener, first reporting its tag to AgentHooks and then
 * calling onEnrolledInTest with the stored test info.
 */
package com.apptimize;

class EnrollmentCallbackTask extends SdkMessage {
    final TestManager testManager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    EnrollmentCallbackTask(
            final TestManager testManager,
            final Apptimize.OnTestEnrollmentChangedListener listener,
            final ApptimizeTestInfo testInfo) {
        this.testManager = testManager;
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        // The report comes first, so it is made even if the listener throws.
        AgentHooks.report(tag);
        listener.onEnrolledInTest(testInfo);
    }

    private static final String tag = "".intern();
}

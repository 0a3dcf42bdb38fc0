package com.apptimize;

/**
 * Sends one unenrollment notification, reporting its tag to AgentHooks before calling
 * onUnenrolledInTest with the test info and reason; the test manager is not read here.
 */
class UnenrollmentCallbackTask extends SdkMessage {
    final TestManager testManager;
    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;
    final Apptimize.UnenrollmentReason reason;

    UnenrollmentCallbackTask(
            final TestManager testManager,
            final Apptimize.OnTestEnrollmentChangedListener listener,
            final ApptimizeTestInfo testInfo,
            final Apptimize.UnenrollmentReason reason) {
        this.testManager = testManager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.reason = reason;
    }

    @Override
    public void run() {
        AgentHooks.report(tag);
        // The reason is passed through as stored at construction.
        listener.onUnenrolledInTest(testInfo, reason);
    }

    private static final String tag = "".intern();
}

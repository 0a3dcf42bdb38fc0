/*
 * Carries the name, the received and local checksums and the bridge whose context and notifier the
 * report needs; running it only queues the logging work.
 */
package com.apptimize;

class ChecksumMismatchTask extends SdkMessage {
    final ApptimizeServiceBridge bridge;
    final String name;
    final long msgChecksum;
    final long myChecksum;

    ChecksumMismatchTask(
            final ApptimizeServiceBridge bridge,
            final String name,
            final long msgChecksum,
            final long myChecksum) {
        this.bridge = bridge;
        this.name = name;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }

    @Override
    public void run() {
        // A ChecksumLogTask is submitted to the thread pool under the bridge's tag instead of
        // logging inline.
        ThreadPoolFactory.submit(ApptimizeServiceBridge.TAG, new ChecksumLogTask(this));
    }
}

/*
 * Logs a checksum mismatch described by a ChecksumMismatchTask, adds the current process name,
 * then posts a CHECKSUM_MISMATCH report to the bridge's notifier.
 */
package com.apptimize;

class ChecksumLogTask extends SdkMessage {
    private static final String messageFormat = "".intern();

    final ChecksumMismatchTask task;

    ChecksumLogTask(final ChecksumMismatchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String myName = ContextUtils.getProcessName(task.bridge.context);
        // Format arguments go in this order: task name, process name, message checksum, local
        // checksum.
        Logger.log(ApptimizeServiceBridge.TAG, String.format(messageFormat, task.name, myName,
                task.msgChecksum, task.myChecksum));
        task.bridge.notifier.post(EventType.CHECKSUM_MISMATCH, new ChecksumMismatchReport(this, myName));
    }
}

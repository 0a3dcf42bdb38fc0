package com.apptimize;

/** Report payload of a checksum that stayed different from another process's after the recheck delay. */
final class ChecksumCallback {
    final String name;
    final String processName;
    final long expectedChecksum;
    final long actualChecksum;

    ChecksumCallback(ChecksumLogTask task, String processName) {
        this.name = task.task.name;
        this.processName = processName;
        this.expectedChecksum = task.task.msgChecksum;
        this.actualChecksum = task.task.myChecksum;
    }
}

package com.apptimize;

/** Report payload of a checksum that stayed different from another process's after the recheck delay. */
final class ChecksumMismatchReport {
    ChecksumMismatchReport(ChecksumLogTask task, String processName) {
    }
}

package com.apptimize;

import java.util.Collections;

/** Passes the bridge's diagnostic reports (such as a checksum mismatch between processes) to the SDK's reporter. */
final class DiagnosticNotifier implements EventNotifier {
    private final SdkContext reporter;

    DiagnosticNotifier(SdkContext reporter) {
        this.reporter = reporter;
    }

    @Override
    public void post(EventType type, Object report) {
        reporter.getIssueReporter().reportEvent(type, Collections.singletonMap("report", String.valueOf(report)));
    }
}

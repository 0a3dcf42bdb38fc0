/*
 * Holds the process name, the call's label, event, arguments and both checksums, and renders them
 * as one log line.
 */
package com.apptimize;

/** Report payload of a mirrored call whose checksum differs in this process from the sender's. */
final class MismatchReport {
    final String processName;
    final String label;
    final String event;
    final Object[] params;
    final long expectedChecksum;
    final long actualChecksum;

    MismatchReport(ApptimizeServiceBridge bridge, String label, String event, Object[] params, long expected, long actual) {
        // The process name is looked up once, when the report is built, from the bridge's context.
        this.processName = ContextUtils.getProcessName(bridge.context);
        this.label = label;
        this.event = event;
        this.params = params;
        this.expectedChecksum = expected;
        this.actualChecksum = actual;
    }

    @Override
    public String toString() {
        // Example: process p, label L, event e, params [1, 2] and checksums 7 and 5 give "p:
        // L.e[1, 2] checksum 7, expected 5".
        return processName + ": " + label + "." + event + java.util.Arrays.toString(params) + " checksum "
                + actualChecksum + ", expected " + expectedChecksum;
    }
}

package com.apptimize;

/** Test and debug knobs, all off: a countdown after which ContextUtils.getPackageInfo fails, and debug/tracing switches. */
class RetryCounter {
    static int countdown;
    static boolean debugEnabled;
    static boolean includeViewDescriptions;
    static boolean traceBindings;
}

package com.apptimize;

/** Runtime switches. */
final class RuntimeFlags {
    static boolean singleStep;
    static boolean debugEnabled;
    /** Keep the cache directory under ContextUtils' files directory. */
    static boolean useContextDirectory;

    private RuntimeFlags() {
    }
}

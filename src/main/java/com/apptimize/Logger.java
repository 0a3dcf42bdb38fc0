/*
 * Every public method ends in the private write at one of five levels; the many aliases differ
 * only in name. write first drops a line below the threshold. It then appends the cause's stack
 * trace, uses a fallback tag when the tag is null, and offers the line to the process guard. If
 * the guard does not take the line, write prints it to android.util.Log. level and guard are
 * volatile statics read once per line, so a change made on any thread takes effect from the next
 * line on.
 */
package com.apptimize;

/** The SDK's log: writes to android.util.Log those lines at or above the level that the app chose. */
public class Logger {
    /**
     * Indexed by a line's LogLevel ordinal, so entry i must be the priority of the constant with
     * ordinal i; write indexes it only with the five levels used below.
     */
    private static final int[] PRIORITIES = {
            android.util.Log.VERBOSE, android.util.Log.DEBUG, android.util.Log.INFO, android.util.Log.WARN, android.util.Log.ERROR};

    /**
     * The threshold starts at INFO until setLevel changes it.
     */
    static volatile ApptimizeOptions.LogLevel level = ApptimizeOptions.LogLevel.INFO;
    /** The process guard that the start made; while it is on, it writes the lines itself. */
    static volatile ProcessGuard guard;

    public static void setLevel(ApptimizeOptions.LogLevel newLevel) {
        level = newLevel;
    }

    private static boolean isLoggable(ApptimizeOptions.LogLevel lineLevel) {
        // A line passes when its ordinal is at least the threshold's, so a threshold with a higher
        // ordinal than every line level silences all output.
        return lineLevel.ordinal() >= level.ordinal();
    }

    private static void write(ApptimizeOptions.LogLevel lineLevel, String tag, Object message, Throwable cause) {
        if (!isLoggable(lineLevel)) {
            return;
        }
        // String.valueOf turns a null message into the text "null" instead of throwing.
        String text = String.valueOf(message);
        if (cause != null) {
            text = text + '\n' + android.util.Log.getStackTraceString(cause);
        }
        String lineTag = tag == null ? "Apptimize" : tag;
        // Read once into a local, so a concurrent change cannot swap the guard between the null
        // check and the call.
        ProcessGuard processGuard = guard;
        // A true result means the guard took the line, so it is not printed a second time.
        if (processGuard != null && processGuard.logIfEnabled(lineLevel, lineTag, text)) {
            return;
        }
        // The priority comes from the same ordinal that passed the threshold check.
        android.util.Log.println(PRIORITIES[lineLevel.ordinal()], lineTag, text);
    }

    /**
     * No tag, so the line goes out under the fallback tag, at VERBOSE.
     */
    public static void write(Object message) {
        write(ApptimizeOptions.LogLevel.VERBOSE, null, message, null);
    }

    public static void verbose(String tag, Object message) {
        write(ApptimizeOptions.LogLevel.VERBOSE, tag, message, null);
    }

    /**
     * trace, chatty and detail are plain VERBOSE aliases.
     */
    public static void trace(String tag, Object message) {
        verbose(tag, message);
    }

    public static void chatty(String tag, Object message) {
        verbose(tag, message);
    }

    public static void detail(String tag, Object message) {
        verbose(tag, message);
    }

    public static void debug(String tag, Object message) {
        write(ApptimizeOptions.LogLevel.DEBUG, tag, message, null);
    }

    /**
     * The cause's stack trace is appended to the message text, and debugWithCause is the same
     * call.
     */
    public static void debug(String tag, Object message, Throwable cause) {
        write(ApptimizeOptions.LogLevel.DEBUG, tag, message, cause);
    }

    public static void debugWithCause(String tag, Object message, Throwable cause) {
        debug(tag, message, cause);
    }

    public static void info(String tag, Object message) {
        write(ApptimizeOptions.LogLevel.INFO, tag, message, null);
    }

    public static void info(String tag, Object message, Throwable cause) {
        write(ApptimizeOptions.LogLevel.INFO, tag, message, cause);
    }

    /**
     * log, logMessage and notice are INFO aliases; the forms that take a cause keep the cause.
     */
    public static void log(String tag, Object message) {
        info(tag, message);
    }

    public static void log(String tag, Object message, Throwable cause) {
        write(ApptimizeOptions.LogLevel.INFO, tag, message, cause);
    }

    public static void logMessage(String tag, Object message) {
        info(tag, message);
    }

    public static void notice(String tag, Object message) {
        info(tag, message);
    }

    public static void notice(String tag, Object message, Throwable cause) {
        log(tag, message, cause);
    }

    /**
     * warning, warningWithCause and alert all go through these two WARNING methods.
     */
    public static void warn(String tag, Object message) {
        write(ApptimizeOptions.LogLevel.WARNING, tag, message, null);
    }

    public static void warn(String tag, Object message, Throwable cause) {
        write(ApptimizeOptions.LogLevel.WARNING, tag, message, cause);
    }

    public static void warning(String tag, Object message) {
        warn(tag, message);
    }

    public static void warning(String tag, Object message, Throwable cause) {
        warn(tag, message, cause);
    }

    public static void warningWithCause(String tag, Object message, Throwable cause) {
        warn(tag, message, cause);
    }

    public static void alert(String tag, Object message) {
        warn(tag, message);
    }

    /**
     * logError, failure, severe and critical come here; errorWithCause, logException, exception,
     * logFailure, fatal and the cause forms of logError and severe go to the cause form below.
     */
    public static void error(String tag, Object message) {
        write(ApptimizeOptions.LogLevel.ERROR, tag, message, null);
    }

    public static void error(String tag, Object message, Throwable cause) {
        write(ApptimizeOptions.LogLevel.ERROR, tag, message, cause);
    }

    public static void errorWithCause(String tag, Object message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void logError(String tag, Object message) {
        error(tag, message);
    }

    public static void logError(String tag, Object message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void logException(String tag, Object message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void exception(String tag, Object message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void failure(String tag, Object message) {
        error(tag, message);
    }

    public static void logFailure(String tag, Object message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void severe(String tag, Object message) {
        error(tag, message);
    }

    public static void severe(String tag, Object message, Throwable cause) {
        error(tag, message, cause);
    }

    public static void critical(String tag, Object message) {
        error(tag, message);
    }

    /**
     * fatal only logs at ERROR; it stops nothing.
     */
    public static void fatal(String tag, Object message, Throwable cause) {
        error(tag, message, cause);
    }
}

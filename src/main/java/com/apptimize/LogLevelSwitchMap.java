/*
 * Lookup table from each LogLevel constant's ordinal to a fixed code, VERBOSE 1 through ERROR 5,
 * for switching over log levels.
 */
package com.apptimize;

class LogLevelSwitchMap {
    /**
     * Sized to the enum's constant count at runtime; slots for constants not listed below stay 0.
     */
    static final int[] levelMap = new int[ApptimizeOptions.LogLevel.values().length];
    static {
        // Each constant gets its own try, so a constant missing at runtime skips only its own
        // entry and class initialization still finishes.
        try {
            levelMap[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            levelMap[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            levelMap[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            levelMap[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            levelMap[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
    }
}

package com.apptimize;

/** The same facade as Logger, under the name its callers use. */
public class Log extends Logger {
}

/*
 * Two constants: STICKY has ordinal 0 and DEFAULT has ordinal 1.
 */
package com.apptimize;

enum Level {
    STICKY, DEFAULT
}

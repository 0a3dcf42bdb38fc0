/*
 * Declares three constants that carry no fields or behaviour.
 */
package com.apptimize;

enum Mode {
    FIRST, SECOND, THIRD
}

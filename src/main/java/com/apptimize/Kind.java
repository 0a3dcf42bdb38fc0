/*
 * Four constants; their ordinals run from 0 for SECOND to 3 for FIFTH.
 */
package com.apptimize;

enum Kind {
    SECOND, THIRD, FOURTH, FIFTH
}

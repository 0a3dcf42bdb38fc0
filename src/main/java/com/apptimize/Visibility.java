/*
 * A plain two-value enum that carries no fields or methods.
 */
package com.apptimize;

enum Visibility {
    PRIMARY, DEFAULT
}

/*
 * Two scopes, ACTIVE and DEFAULT, with no data of their own.
 */
package com.apptimize;

enum Scope {
    ACTIVE, DEFAULT
}

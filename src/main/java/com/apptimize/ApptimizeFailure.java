/*
 * An ApptimizeRuntimeException subtype that declares no members of its own.
 */
package com.apptimize;

public class ApptimizeFailure extends ApptimizeRuntimeException {
}

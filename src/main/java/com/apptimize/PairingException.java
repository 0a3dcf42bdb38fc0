/*
 * Checked exception that only passes a message string to Exception.
 */
package com.apptimize;

public class PairingException extends Exception {

	public PairingException(String message) {
		super(message);
	}
}

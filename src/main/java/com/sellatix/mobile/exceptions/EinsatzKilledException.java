package com.sellatix.mobile.exceptions;

/**
 * Gibt an, dass der Einsatz nicht mehr in der Datenbank liegt. 
 * 
 */
public class EinsatzKilledException extends Exception {	
	/**
	 * Standard-Konstruktor.
	 */
	public EinsatzKilledException() {
		// Checked and without a message, so getMessage() returns null.
		super();
	}
}

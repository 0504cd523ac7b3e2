package com.sellatix.mobile.exceptions;

/**
 * Die angegebene Koordinate ist invalide, daher kann keine
 * Distanz berechnet werden.
 * 
 */
public class InvalidCoordinate extends Exception {
	/**
	 * Standard-Konstruktor.
	 */
	public InvalidCoordinate() {
		// No message is set, so getMessage() returns null.
		super();
	}
}

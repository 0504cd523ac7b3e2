/*
 * Checked exception whose single constructor passes the given message unchanged.
 */
package com.sellatix.mobile.exceptions;

/**
 * @noinspection serial
 */
public class ACRA_ProblemMeldenException extends Exception {

    public ACRA_ProblemMeldenException( String message ) {
        super( message );
    }
}

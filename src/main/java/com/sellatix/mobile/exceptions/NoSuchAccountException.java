/*
 * Unchecked exception whose message names the account that could not be found.
 */
package com.sellatix.mobile.exceptions;

public class NoSuchAccountException extends RuntimeException {
    private static final long serialVersionUID = -4521960990079297605L;

    /**
     * Konstruiert eine neue NoSuchAccountException
     * @param accountName Account-Name
     */
    public NoSuchAccountException( String accountName ) {
        // A null name appears as the text null through string concatenation.
        super( "Kein passender Account vorhanden! Account-Name: " + accountName );
    }
}

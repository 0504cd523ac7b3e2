/*
 * Login exception for rejected credentials; every constructor goes through HiOrgLoginException's
 * message constructors, so even the default text gets the login prefix.
 */
package com.sellatix.mobile.exceptions;

public class CredentialErrorsException extends HiOrgLoginException {
    private static final long serialVersionUID = -4218599981082049483L;
    private static final String MESSAGE_DEFAULT = "Zugangsdaten ung\u00fcltig";

    public CredentialErrorsException() {
        // Unlike HiOrgLoginException(), this default is passed on as a message and is therefore
        // prefixed.
        super(MESSAGE_DEFAULT);
    }

    public CredentialErrorsException(String message) {
        super(message);
    }

    public CredentialErrorsException(Throwable cause) {
        super(MESSAGE_DEFAULT, cause);
    }

    public CredentialErrorsException(String message, Throwable cause) {
        super(message, cause);
    }
}

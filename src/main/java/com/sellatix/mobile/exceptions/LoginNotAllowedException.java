package com.sellatix.mobile.exceptions;

/**
 * Dieses Exception wird geworfen, wenn die Server-Seite mit einem
 * klaren Nein antwortet auf die Anmeldung, also beispielsweise
 * bei Passwortänderung oder Benutzername-Fehler.
 */
public class LoginNotAllowedException extends HiOrgLoginException {
    private static final long serialVersionUID = -5780758199668629741L;

    public LoginNotAllowedException(String message) {
        // The message gets the HiOrgLoginException prefix.
        super(message);
    }
}

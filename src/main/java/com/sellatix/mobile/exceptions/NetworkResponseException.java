package com.sellatix.mobile.exceptions;

/**
 * Dieser Fehler wird geworfen, wenn eine Antwort vom Server nicht ganz
 * korrekt ist.
 */
public class NetworkResponseException extends HiOrgLoginException {
    private static final long serialVersionUID = 1L;
    /**
     * Passed through HiOrgLoginException, so it reads "Fehler bei der Anmeldung: Netzwerk- /
     * Serverfehler".
     */
    private static final String MESSAGE_DEFAULT = "Netzwerk- / Serverfehler";

    public NetworkResponseException() {
        super(MESSAGE_DEFAULT);
    }

    public NetworkResponseException(String message) {
        super(message);
    }

    public NetworkResponseException(Throwable cause) {
        super(MESSAGE_DEFAULT, cause);
    }

    public NetworkResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked base exception for login failures whose message constructors add a fixed prefix;
 * subclasses pass their texts through them.
 */
package com.sellatix.mobile.exceptions;

/**
 * Diese Ausnahme wird geworfen, wenn während des Anmeldevorgangs
 * und der Synchronisationsprozedur irgendwelche Fehler auftreten.
 */
public class HiOrgLoginException extends Exception {
    private static final String MESSAGE_PREFIX = "Fehler bei der Anmeldung: ";
    private static final String MESSAGE_DEFAULT = "Oops: leider gibt es Probleme bei der Anmeldung.";
    
    /**
     * This default text is not prefixed, unlike messages passed in.
     */
    public HiOrgLoginException() {
        super(MESSAGE_DEFAULT);
    }

    public HiOrgLoginException(String message) {
        // Example: a message of "timeout" becomes the prefix followed by "timeout".
        super(MESSAGE_PREFIX + message);
    }

    public HiOrgLoginException(Throwable cause) {
        super(MESSAGE_DEFAULT, cause);
    }

    public HiOrgLoginException(String message, Throwable cause) {
        super(MESSAGE_PREFIX + message, cause);
    }
}

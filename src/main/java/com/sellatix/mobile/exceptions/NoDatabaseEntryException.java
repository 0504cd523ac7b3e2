/*
 * Unchecked exception whose message appends the given log tag to a fixed text.
 */
package com.sellatix.mobile.exceptions;

public class NoDatabaseEntryException extends RuntimeException {
    private static final long serialVersionUID = -8981062164789747822L;

    /**
     * Konstruiert eine neue NoDatabaseEntryException
     */
    public NoDatabaseEntryException(String logTag) {
        // String concatenation turns a null tag into the text null.
        super("Kein Eintrag in der DB vorhanden! LOG_TAG: " + logTag);
    }
}

package com.sellatix.mobile.exceptions;

/**
 * Exception, die geworfen wird, wenn auf einen externen Speicher (SD Karte)
 * nicht zugegriffen werden kann, oder er nicht vorhanden ist.
 * 
 */
public class CannotAccessStorageException extends Exception {
    /**
     * Checked, so callers must handle storage that is absent or unreachable; the message is passed
     * on unchanged.
     */
    public CannotAccessStorageException(String msg) {
        super(msg);
    }
}

package com.sellatix.mobile.exceptions;

/**
 * Exception, die geworfen wird, wenn auf einen externen Speicher (SD Karte) 
 * nicht geschrieben werden kann, er aber gültig eingebunden ist.
 * 
 */
public class CannotWriteToStorageException extends Exception {
    /**
     * Checked; unlike CannotAccessStorageException, the storage is mounted but cannot be written
     * to.
     */
    public CannotWriteToStorageException(String msg) {
        super(msg);
    }
}

package com.sellatix.mobile.exceptions;

public class DevelopingErrorException extends RuntimeException {
    private static final long serialVersionUID = -8981062164789747822L;

    /**
     * Konstruiert eine neue DevelopingErrorException
     * @param msg Details über die Exception
     */
    public DevelopingErrorException(String msg) {
        // Unchecked; the message is passed on unchanged.
        super(msg);
    }
}

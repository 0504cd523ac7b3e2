package com.sellatix.mobile.api.exceptions;

/**
 * Basis der Fehler, die beim Aufruf der Server-API auftreten.
 */
public class ApiException extends Exception {
    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    public ApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

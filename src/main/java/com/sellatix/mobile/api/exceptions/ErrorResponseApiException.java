/*
 * Thrown by Feedback when the server's status response reports an error.
 */
package com.sellatix.mobile.api.exceptions;

public class ErrorResponseApiException extends ApiException {
    public ErrorResponseApiException(String detailMessage) {
        super(detailMessage);
    }

    public ErrorResponseApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

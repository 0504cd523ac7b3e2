/*
 * Feedback wraps any other failure during a request in this ApiException.
 */
package com.sellatix.mobile.api.exceptions;

public class UnknownErrorApiException extends ApiException {
    public UnknownErrorApiException(String detailMessage) {
        super(detailMessage);
    }

    public UnknownErrorApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

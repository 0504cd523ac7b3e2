/*
 * An ApiException that Feedback throws in place of a CredentialErrorsException.
 */
package com.sellatix.mobile.api.exceptions;

public class CredentialErrorsApiException extends ApiException {
    public CredentialErrorsApiException(String detailMessage) {
        super(detailMessage);
    }

    public CredentialErrorsApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

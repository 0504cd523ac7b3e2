package com.sellatix.mobile.data.jsonparser;

import java.io.Serializable;

/**
 * Der Status einer Server-Antwort ("status" OK oder FEHLER) mit der Fehlermeldung ("fehler").
 */
public class StatusObject implements Serializable {

    private final boolean mIsError;
    private String mMessage = "";

    public StatusObject(boolean isError) {
        mIsError = isError;
    }

    public boolean isError() {
        return mIsError;
    }

    /**
     * Nie null: ohne Meldung ein leerer Text.
     */
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message == null ? "" : message;
    }
}

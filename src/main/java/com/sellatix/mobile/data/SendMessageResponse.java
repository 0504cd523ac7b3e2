package com.sellatix.mobile.data;

/**
 * Auswertung des Server-Response nach dem Versandt einer SMS oder E-Mail.
 *
 */
public class SendMessageResponse {

    private ServerStatus mStatus;
    private String mErrorMessage;
    private long mAnzEmpf;

    /**
     * anzEmpf is unboxed into a long, so null throws NullPointerException. A null status counts as
     * OK, and an unknown one throws.
     */
    public SendMessageResponse(final String status, final String errorMsg, final Long anzEmpf) {
        setStatus(status);
        setErrorMessage(errorMsg);
        setAnzEmpf(anzEmpf);
    }

    /**
     * @return the status
     */
    public ServerStatus getStatus() {
        return mStatus;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(final ServerStatus status) {
        mStatus = status;
    }

    /**
     * Setzt den Status aus seiner String-Darstellung.
     *
     * @param status der ServerStatus
     */
    public void setStatus(final String status) {
        setStatus(ServerStatus.create(status));
    }

    /**
     * @return the errorMessage
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * @param errorMsg the errorMessage to set
     */
    public void setErrorMessage(final String errorMsg) {
        // A null message is stored as an empty string, so getErrorMessage never returns null.
        mErrorMessage = errorMsg == null ? "" : errorMsg;
    }

    /**
     * @return the anzEmpf
     */
    public long getAnzEmpf() {
        return mAnzEmpf;
    }

    /**
     * @param anzEmpf the anzEmpf to set
     */
    public void setAnzEmpf(final long anzEmpf) {
        mAnzEmpf = anzEmpf;
    }
}

package com.sellatix.mobile.data;

/**
 * Server-Antwort mit dem SMS-Saldo und dem Status der Operation.
 *
 */
public class SmsSaldoResponse {

    private ServerStatus mStatus;
    private String mSaldo;

    /**
     * A null status counts as OK, and an unknown status throws IllegalArgumentException.
     */
    public SmsSaldoResponse(final String status, final String saldo) {
        setStatus(status);
        setSaldo(saldo);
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
     * @return the saldo
     */
    public String getSaldo() {
        return mSaldo;
    }

    /**
     * @param saldo the saldo to set
     */
    public void setSaldo(final String saldo) {
        // Null is stored as an empty string. Every dot becomes a comma for display, so "12.50"
        // gives "12,50".
        if (saldo == null) {
            this.mSaldo = "";
        } else {
            this.mSaldo = saldo.replace('.', ',');
        }
    }
}

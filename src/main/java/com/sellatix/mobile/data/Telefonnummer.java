/*
 * Pairs a phone number for dialing with the text shown for it. The constructor normalizes both
 * through forceInvariante, so neither is null, each falls back to the other when empty, and a
 * non-empty dialing number starts with "+". Equality compares both strings.
 */
package com.sellatix.mobile.data;

import java.io.Serializable;

public class Telefonnummer implements Serializable {

    private static final long serialVersionUID = 3001758475505765256L;

    private String mNummerAnzeige;

    private String mNummerAnruf;

    public Telefonnummer(final String nummerAnruf, final String nummerAnzeige) {
        mNummerAnzeige = nummerAnzeige;
        mNummerAnruf = nummerAnruf;

        forceInvariante();
    }

    /**
     * @return the nummerAnzeige
     */
    public String getNummerAnzeige() {
        return mNummerAnzeige;
    }

    /**
     * @return the nummerAnruf
     */
    public String getNummerAnruf() {
        return mNummerAnruf;
    }

    /**
     * True only when the display text was null or empty and the dialing number was null, empty or
     * only whitespace.
     */
    public boolean isEmpty() {
        return mNummerAnzeige.isEmpty();
    }

    @Override
    public String toString() {
        return this.getNummerAnzeige();
    }

    @Override
    public boolean equals(final Object o) {
        return o == null || !(o instanceof Telefonnummer) ? false : this.getNummerAnruf().equals(
                ((Telefonnummer) o).getNummerAnruf()) && this.getNummerAnzeige().equals(
                        ((Telefonnummer) o).getNummerAnzeige());
    }

    /**
     * Stellt sicher, dass die String-Member immer gesetzt sind, nach einer Konstruktion.
     *
     */
    private void forceInvariante() {
        if (mNummerAnzeige == null) {
            mNummerAnzeige = "";
        }
        if (mNummerAnruf == null) {
            mNummerAnruf = "";
        }

        // Entfernt Whitespaces aus der Anrufnummer.
        mNummerAnruf = mNummerAnruf.replaceAll("\\s+", "");

        // Runs after the whitespace removal, so ("0171 234", null) yields display "0171 234" and
        // dialing "+0171234". The reverse case, (null, "0171 234"), copies the spaces into the
        // dialing number, which becomes "+0171 234".
        if (mNummerAnzeige.isEmpty()) {
            mNummerAnzeige = mNummerAnruf;
        }
        if (mNummerAnruf.isEmpty()) {
            mNummerAnruf = mNummerAnzeige;
        }

        // Die Anrufnummer beginnt immer mit einem "+".
        if (!mNummerAnruf.isEmpty() && !mNummerAnruf.subSequence(0, 1).equals("+")) {
            mNummerAnruf = "+" + mNummerAnruf;
        }
    }
}

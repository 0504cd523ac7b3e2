/*
 * Message that adds a subject, taken from the bundle's BETREFF key when present or passed in
 * directly alongside the text.
 */
package com.sellatix.mobile.modul.nachrichten;

import android.os.Bundle;

public class Email extends Message {

    public static final String BETREFF = "BETREFF";

    private String mBetreff;

    public Email(Bundle data) {
        super(data);

        // Without the key the subject stays null rather than failing.
        if (data.containsKey(BETREFF)) {
            setBetreff(data.getString(BETREFF));
        }
    }

    public Email(String betreff, String text) {
        super(text);
        setBetreff(betreff);
    }

    public void setBetreff(String betreff) {
        mBetreff = betreff;
    }

    public String getBetreff() {
        return mBetreff;
    }
}

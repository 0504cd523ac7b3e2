/*
 * Collects the optional feedback form values and turns the ones that were set into request
 * parameters for Feedback. A null string or the value -1 marks a field as unset.
 */
package com.sellatix.mobile.api.veranstaltung;

import com.sellatix.mobile.util.KeyValuePair;

import java.util.LinkedList;
import java.util.List;

public class FeedbackData {
    /**
     * Marks transport and behandlung as unset; this means -1 itself cannot be sent as a value.
     */
    private static final int INVALID_INTEGER = -1;

    private String ende;

    private int transport = INVALID_INTEGER;

    private int behandlung = INVALID_INTEGER;

    private String bemerkung;

    public String getEnde() {
        return ende;
    }

    public void setEnde(int hour, int min) {
        // Hour and minute are not zero-padded, so setEnde(9, 5) stores "9:5".
        ende = String.valueOf(hour) + ":" + String.valueOf(min);
    }

    public void setEnde(String end) {
        ende = end;
    }

    public int getTransport() {
        return transport;
    }

    public void setTransport(int transport) {
        this.transport = transport;
    }

    public int getBehandlung() {
        return behandlung;
    }

    public void setBehandlung(int behandlung) {
        this.behandlung = behandlung;
    }

    public String getBemerkung() {
        return bemerkung;
    }

    public void setBemerkung(String bemerkung) {
        this.bemerkung = bemerkung;
    }

    /**
     * Adds only the fields that are set, in the order ende, behandlung, transport, bemerkung; with
     * nothing set, the list is empty.
     */
    protected List<KeyValuePair> toParamList() {
        List<KeyValuePair> params = new LinkedList<KeyValuePair>();

        if (ende != null) {
            params.add(new KeyValuePair(Feedback.PARAM_ENDE, ende));
        }

        if (INVALID_INTEGER != behandlung) {
            params.add(new KeyValuePair(Feedback.PARAM_BEHANDLUNG, String.valueOf(behandlung)));
        }

        if (INVALID_INTEGER != transport) {
            params.add(new KeyValuePair(Feedback.PARAM_TRANSPORT, String.valueOf(transport)));
        }

        if (bemerkung != null) {
            params.add(new KeyValuePair(Feedback.PARAM_BEMERKUNG, bemerkung));
        }

        return params;
    }
}

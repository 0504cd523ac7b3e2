package com.sellatix.mobile.einsaetze;

import android.os.Bundle;

import com.sellatix.mobile.R;

/**
 * Innterface zur Ankoppelung von Aktivities, die das Melden zu Zeitsplittern unterstuetzen
 */
public interface MeldungDialogCallback {

    /*
     * Schluessel fuer Parameter
     */
    String KEY_MELDUNG_ACTION = "KEY_MELDUNG_ACTION";
    /**
     * KEY_ constants are keys inside the Bundle passed to commitMeldung.
     */
    String KEY_GRUND = "KEY_GRUND";
    /**
     * Start and end are stored as long milliseconds. The end key is left out for an open end, and
     * both are left out when the whole period is reported.
     */
    String KEY_MELD_START_TIME = "KEY_MELD_START_TIME";
    String KEY_MELD_END_TIME = "KEY_MELD_END_TIME";
    /**
     * Aktion, die gesetzt werden soll
     */
    String PARAM_ACTION = "aktion";
    /**
     * Parameter fuer Meldungsgrund
     */
    String PARAM_REASON = "bem";
    /**
     * Parameter fuer id des Zeitraums
     */
    String PARAM_ZEITRAUM_ID = "zid";
    /**
     * Parameter fuer Start eines Zeitraums
     */
    String PARAM_START_TIME = "start";
    /**
     * Parameter fuer Ende eines Zeitraums
     */
    String PARAM_END_TIME = "ende";
    /**
     * Parameter fuer id des Einsatzes
     */
    String PARAM_EINSATZ_ID = "id";
    // Aktionen, die gesetzt werden können
    String VALUE_PARAM_ACTION_MELDEN = "meld";
    String VALUE_PARAM_ACTION_NO_TIME = "abs";
    String VALUE_PARAM_ACTION_STORNO = "storno";

    /**
     * Typ der zu setzenden Aktion
     */
    enum Action {
        MELDEN,
        CANCEL_MELDUNG,
        NO_TIME,
        STORNO,
        /**
         * NO_ACTION has no pending text, so getPendingTextResourceId throws for it.
         */
        NO_ACTION;

        /**
         * Gibt den Text fuer UI Elemente zurueck, wenn auf deren Inhalt oder Erscheinung gewartet wird
         * (auch Platzhalter Text genannt)
         *
         * @return resourceId mit Text
         */
        public int getPendingTextResourceId() {
            int ret;
            switch (this) {
                case MELDEN:
                    ret = R.string.helfer_meldung_melden_pending;
                    break;
                case STORNO:
                    ret = R.string.helfer_meldung_storno_pending;
                    break;
                // A withdrawn report and a "no time" answer share one pending text.
                case CANCEL_MELDUNG:
                case NO_TIME:
                    ret = R.string.helfer_meldung_absage_pending;
                    break;
                default:
                    throw new IllegalStateException("Aktion " + this + " hat keine Warten-Text");
            }
            return ret;
        }
    }

    /**
     * The bundle always holds KEY_MELDUNG_ACTION as a serialized Action. Which other keys are
     * present depends on that action.
     */
    void commitMeldung(Bundle meldeargs);
}

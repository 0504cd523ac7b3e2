package com.sellatix.mobile.server;

import android.content.Context;

import com.sellatix.mobile.util.KeyValuePair;

import java.util.List;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * Fügt die in <i>getParams()</i> enthaltenen Daten als benutzerdefinierte Daten zu den ACRA-Fehlerberichten hinzu.
 * Dazu muss <i>init()</i> aufgerufen werden.
 */
public class AcraAppfeedback extends Appfeedback {

    private static final String LOG_TAG = AcraAppfeedback.class.getSimpleName();

    public AcraAppfeedback(Context context) {
        super(context, LOG_TAG);
    }

    /**
     * Values are copied into ACRA once, at the time of this call. Free storage and user data are
     * not refreshed for later crash reports unless init() is called again.
     */
    public void init() {
        this.addDataToAcra(ACRA.getErrorReporter());
    }

    /**
     * Übergibt alle Parameter aus <i>getParams()</i> als benutzerdefinierte Daten an den übergebenen Fehlerreporter.
     *
     * @param reporter der Fehlerberichterstatter von ACRA
     */
    private void addDataToAcra(ErrorReporter reporter) {
        List<KeyValuePair> params = getParams();
        for (KeyValuePair param : params) {
            // Custom data is keyed, so calling init() again overwrites the same keys instead of
            // adding duplicates.
            reporter.putCustomData(param.getKey(), param.getValue());
        }
    }
}

package com.sellatix.mobile.server;

import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.util.List;

/**
 * Enthält alle Informationen, welche zum Client-Feedback im Sinne der App-Betreuer benötigt werden. Diese setzen sich
 * aus der Superklasse <i>Appfeedback</i> und der mitzuschickenden Nachricht zusammen, welche in einem eigenen Thread
 * über einen {@code HiOrgDownloader} versendet werden.
 */
public class ClientAppfeedback extends Appfeedback {
    private static final String PARAM_NAME_MESSAGE = "message";
    /**
     * This static tag shadows the constructor argument. Log output here always uses the class
     * name, while the passed tag is only sent as the "context" parameter.
     */
    private static final String LOG_TAG = ClientAppfeedback.class.getName();

    private final String mMessage;

    public ClientAppfeedback(Context context, String message, String LOG_TAG) {
        super(context, LOG_TAG);

        mMessage = message;
    }

    /**
     * Versendet die gespeicherten Daten in einem eigenen Thread an den Server, indem die Methode
     * {@link HiOrgDownloader#downloadConvertUrl(String, java.util.List)} eines {@link HiOrgDownloader} benutzt wird.
     */
    public void sendFeedback() {
        final String urlFeedback = "/ajax/client_appfeedback.php";
        HiOrgDownloader downloader = new HiOrgDownloader(getContext(), HiOrgDownloader.getConnectUrl());
        // Parameters, including free storage, are collected on the calling thread at send time,
        // not when the background thread runs.
        final List<KeyValuePair> params = getParams();

        // The connectivity check happens before the thread starts. Without a connection nothing is
        // sent and there is no retry.
        if (downloader.checkNetworkConnection()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Failures are only logged. The caller gets no result or callback either way.
                    boolean feedbackSent = false;

                    try {
                        Log.i(LOG_TAG, "##### ClientAppfeedback wird nun versendet: "
                                + mMessage + " #####");
                        downloader.downloadConvertUrl(urlFeedback, params);
                        feedbackSent = true;
                    } catch (CredentialErrorsException e) {
                        Log.e(LOG_TAG, "CredentialErrorsException", e);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "IOException", e);
                    }

                    if (feedbackSent) {
                        Log.i(LOG_TAG, "##### ClientAppfeedback wurde versendet. #####");
                    } else {
                        Log.i(LOG_TAG, "##### ClientAppfeedback konnte nicht versendet werden. #####");
                    }
                }
            });

            t.start();
        } else {
            Log.i(LOG_TAG, "##### Keine Internetverbindung - ClientAppfeedback kann nicht versendet werden. #####");
        }
    }

    @Override
    protected List<KeyValuePair> getParams() {
        List<KeyValuePair> params = super.getParams();
        // The message is appended after all base parameters, so subclass entries follow it.
        params.add(new KeyValuePair(PARAM_NAME_MESSAGE, mMessage));
        return params;
    }
}

/*
 * Bridges module worker threads to UI code. onFinishedSuccessfully and onError post the matching
 * UiThread method through the activity's runOnUiThread.
 */
package com.sellatix.mobile.modul.nachrichten;

import android.app.Activity;
import android.os.Bundle;

/**
 * Class which is used to return the results of loading data from the server.
 * The methods could be called on a background- or UI-thread.
 */
public abstract class ServerRequestCallback {

    /**
     * Match the -1 and -2 codes the modules pass to onError.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_CREDENTIAL_ERROR = -2;

    /**
     * Left null by the no-argument constructor, and then results are dropped.
     */
    private Activity mActivity;

    public ServerRequestCallback() {
    }

    public ServerRequestCallback(Activity activity) {
        this.mActivity = activity;
    }

    public void onFinishedSuccessfully(final Bundle result) {
        // Without an activity nothing is posted, so the UiThread handlers never run unless a
        // subclass overrides this method.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFinishedSuccessfullyUiThread(result);
                }
            });
        }
    }

    public void onError(final int errorCode, final String errorMsg) {
        // Same rule as the success path: no activity means the error is silently discarded.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onErrorUiThread(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Receives the bundle the module built, keyed by that module's RESULT_ constants.
     */
    public abstract void onFinishedSuccessfullyUiThread(Bundle data);

    /**
     * errorCode is -1 or -2, and errorMsg may be a server message, an empty string, or null after
     * a failed balance lookup.
     */
    public abstract void onErrorUiThread(int errorCode, String errorMsg);
}

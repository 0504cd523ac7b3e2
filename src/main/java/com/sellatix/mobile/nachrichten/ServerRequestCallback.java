/*
 * Carries the result of a request made on a background thread back to the UI thread. Workers call
 * onFinishedSuccessfully or onError, and these post the matching abstract UI-thread method through
 * the stored activity. Without an activity, results are dropped.
 */
package com.sellatix.mobile.nachrichten;

import android.app.Activity;
import android.os.Bundle;

public abstract class ServerRequestCallback {
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_CREDENTIAL_ERROR = -2;

    private Activity mActivity;

    /**
     * With this constructor no activity is stored, so neither UI-thread method is ever called.
     */
    public ServerRequestCallback() {}

    public ServerRequestCallback(Activity activity) {
        this.mActivity = activity;
    }

    public void onFinishedSuccessfully(final Bundle result) {
        // runOnUiThread hands the result to the UI thread, so subclasses can touch views in
        // onFinishedSuccessfullyUiThread.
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
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onErrorUiThread(errorCode, errorMsg);
                }
            });
        }
    }

    public abstract void onFinishedSuccessfullyUiThread(Bundle result);
    public abstract void onErrorUiThread(int errorCode, String errorMsg);
}

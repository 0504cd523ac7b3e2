/*
 * Opens the problem-report activity for the user and hands the caller's log tag along as an intent
 * extra.
 */
package com.sellatix.mobile.server;

import android.content.Context;
import android.content.Intent;

import com.sellatix.mobile.ProblemMeldenActivity;

public class UserAppfeedback extends Appfeedback {

    public static void startProblemMeldenActivity(Context context, String LOG_TAG) {
        Intent intent = new Intent(context, ProblemMeldenActivity.class);
        intent.putExtra("EXTRA_LOG_TAG_CONTEXT", LOG_TAG);
        context.startActivity(intent);
    }


    /**
     * Private, so other classes can only use the static launcher and never create an instance.
     */
    private UserAppfeedback(Context context, String LOG_TAG) {
        super(context, LOG_TAG);
    }
}

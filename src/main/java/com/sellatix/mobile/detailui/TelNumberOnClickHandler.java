package com.sellatix.mobile.detailui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.data.EinsatzDetailModel;

public class TelNumberOnClickHandler implements OnClickHandler {

    private static final String LOG_TAG = TelNumberOnClickHandler.class.getName();
    private final String telNumber;

    public TelNumberOnClickHandler(String telNumber) {
        this.telNumber = telNumber;
    }

    @Override
    public void onClick(Activity activity, AdapterView parent, View view, int position, long id, EinsatzDetailModel einsatzDetailModel) {
        // A null or empty number makes the click do nothing. ACTION_DIAL only fills in the dialer.
        if (telNumber != null && !telNumber.isEmpty()) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telNumber, null)));
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "onClick ActivityNotFoundException", e);
            }
        }
    }
}

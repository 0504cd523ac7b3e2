package com.sellatix.mobile.detailui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.data.EinsatzDetailModel;

/**
 * Opens a chooser of mail apps addressed to a fixed e-mail address when its row is clicked. A null
 * or empty address makes the click do nothing, and the model argument is not used.
 */
public class EMailOnClickHandler implements OnClickHandler {

    private static final String LOG_TAG = EMailOnClickHandler.class.getName();
    private final String email;

    public EMailOnClickHandler(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public void onClick(Activity activity, AdapterView parent, View view, int position, long id, EinsatzDetailModel einsatzDetailModel) {
        if (email != null && !email.isEmpty()) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // fromParts builds a mailto URI with the address as its scheme-specific part and
                // encodes it as needed. ACTION_SENDTO with a mailto URI limits the choice to apps
                // that handle such links.
                intent.setData(Uri.fromParts("mailto", getEmail(), null));
                activity.startActivity(Intent.createChooser(intent, "E-Mail senden"));
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "onClick ActivityNotFoundException", e);
            }
        }
    }
}

/*
 * Opens a map app for a place when its row is clicked, sending a geo URI whose query is the place
 * text. If the clicked row's model has coordinates, they come first in the query, with the place
 * text in parentheses as their label. Encoding errors and a missing map app are logged instead of
 * thrown.
 */
package com.sellatix.mobile.detailui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.types.Koordinaten;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LocationOnClickHandler implements OnClickHandler {

    private static final String LOG_TAG = LocationOnClickHandler.class.getName();
    private final String ort;

    public LocationOnClickHandler(String ort) {
        this.ort = ort;
    }


    @Override
    public void onClick(Activity activity, AdapterView parent, View view, int position, long id, @Nullable EinsatzDetailModel einsatzDetailModel) {
        try {
            // A null model is allowed and only means the query has no coordinates.
            final Koordinaten koordinaten;
            if (einsatzDetailModel != null) {
                koordinaten = einsatzDetailModel.getVeranOrtKoordinaten();
            } else {
                koordinaten = null;
            }
            // Encodes the place for the URI query. For example, "Main Street 5" becomes
            // "Main+Street+5", and parentheses are percent-encoded so they cannot break the label
            // syntax.
            String ortEnc = URLEncoder.encode(ort, "UTF-8");
            final String uri;
            if (koordinaten != null) {
                // The 0,0 centre together with q makes the map app search for the query rather
                // than show that point.
                uri = "geo:0,0?q=" + koordinaten.toString() + "(" + ortEnc + ")";
            } else {
                uri = "geo:0,0?q=" + ortEnc;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(intent);

        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "onClick() UnsupportedEncodingException", e);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "onClick() ActivityNotFoundException", e);
        }
    }
}

/*
 * Opens the device's new-calendar-event screen when a detail row is clicked, prefilled with a
 * title, location, description and start and end times. The values come from the five-argument
 * constructor or, with the no-argument constructor, from the clicked row's model, which onClick
 * reads before building the entry. The model must be non-null for an entry to be added, even when
 * the constructor has already supplied every value.
 */
package com.sellatix.mobile.detailui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.sellatix.mobile.data.EinsatzDetailModel;

public class CalendarOnClickHandler implements OnClickHandler {

    private static final String LOG_TAG = CalendarOnClickHandler.class.getName();
    private String mTitle;
    private String mLocation;
    private String mDescription;
    private long mBeginTime;
    private long mEndTime;

    /**
     * Only the five-argument constructor sets this, so a handler made with the no-argument
     * constructor refills its fields from the model on every click.
     */
    private boolean valuesInitCompleted = false;

    public CalendarOnClickHandler(String title, String location, String description, long beginTime, long endTime) {
        mTitle = title;
        mLocation = location;
        mDescription = description;
        mBeginTime = beginTime;
        mEndTime = endTime;
        valuesInitCompleted = true;
    }

    /**
     * Leaves all fields unset, so onClick must receive a non-null model to fill them.
     */
    public CalendarOnClickHandler() {
    }

    @Deprecated
    private void initValuesFromEinsatzDetails(EinsatzDetailModel einsatzDetails) {
        mTitle = einsatzDetails.getEinsatzModel().getBezeichnung();
        mLocation = einsatzDetails.getVeran_ort();
        mDescription = einsatzDetails.getCalendarDescription();
        // Start and end are taken as epoch milliseconds from the model's dates, which is the form
        // the calendar insert extras expect.
        mBeginTime = einsatzDetails.getEinsatzModel().getCalendarBeginDate().getTime();
        mEndTime = einsatzDetails.getEinsatzModel().getCalendarEndDate().getTime();
    }

    @Override
    public void onClick(Activity activity, AdapterView parent, View view, int itemPosition, long id, EinsatzDetailModel einsatzDetails) {
        // The fields are filled before the null check below so that addCalendarEntry finds them
        // ready when it reads them.
        if (!valuesInitCompleted && einsatzDetails != null) {
            initValuesFromEinsatzDetails(einsatzDetails);
        }
        if (einsatzDetails == null) {
            Log.d(LOG_TAG, "Keine Einsatzdetails vorhanden.");
        } else {
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // CalendarContract and its insert intent only exist from Ice Cream Sandwich on, so
            // older devices just get a log line.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                addCalendarEntry(activity, einsatzDetails);
            } else {
                Log.d(LOG_TAG, "API Version: " + currentapiVersion + " unterstützt keinen Kalendareintrag.");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addCalendarEntry(Activity activity, EinsatzDetailModel einsatzDetails) {
        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setData(CalendarContract.Events.CONTENT_URI);
        calIntent.putExtra(CalendarContract.Events.TITLE, mTitle);
        calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, mLocation);
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, mDescription);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mBeginTime);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndTime);

        // If no app handles the insert intent, the failure is logged and the click does not crash.
        try {
            activity.startActivity(calIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "Could not start New Calendar Entry activity.", e);
        }
    }
}

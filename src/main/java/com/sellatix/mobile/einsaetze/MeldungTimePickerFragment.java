/*
 * Shows the platform time picker, preset to the hour and minute from the arguments or else to the
 * current time. It reports the chosen time, together with a type value, to the host activity.
 * onAttach casts the activity to MeldungTimePickerDailogCallback, onCreateDialog reads the
 * arguments and stores the type, and onTimeSet forwards type, hour and minute to that callback.
 */
package com.sellatix.mobile.einsaetze;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Dialog zum Anzeigen des TimePicker für die Auswahl der Uhrzeit des gewünschten Zeitpunktes
 */
public class MeldungTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private static final String LOG_TAG = MeldungTimePickerFragment.class.getName();

    public static final int TYPE_EINSATZ_RUECKMELD = 2;
    public static final int TYPE_EINSATZ_MELDUNG_START = 0;
    public static final int TYPE_EINSATZ_MELDUNG_END = 1;
    //int/String Tag für Typ
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_TIME_HOUR = "KEY_TIME_HOUR";
    public static final String KEY_TIME_MINUTE = "KEY_TIME_MINUTE";

    private MeldungTimePickerDailogCallback mListener;
    /**
     * Type value returned in onTimeSet; stays 0 when no KEY_TYPE argument is given.
     */
    private int mType;

    /**
     * Implemented by the host activity, which gets the stored type as its first argument.
     */
    public interface MeldungTimePickerDailogCallback {
        void onTimeSet(int meldungflag, int hour, int minute);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uhrzeit entweder auf die gespeicherte aktuelle Zeit setzen oder auf die vorausgewählte
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        if (getArguments() != null) {
            int temp;
            if (getArguments().containsKey(KEY_TIME_HOUR)) {
                temp = getArguments().getInt(KEY_TIME_HOUR);
                // -1 marks a time that was not picked yet, so the current hour is kept; the minute
                // follows the same rule.
                if (temp != -1) {
                    hour = temp;
                }
            }
            if (getArguments().containsKey(KEY_TIME_MINUTE)) {
                temp = getArguments().getInt(KEY_TIME_MINUTE);
                if (temp != -1) {
                    minute = temp;
                }
            }

            if (getArguments().containsKey(KEY_TYPE)) {
                mType = getArguments().getInt(KEY_TYPE);
            }
        }
        Log.d(LOG_TAG, "zeige TimePicker mit init-Time: " + hour + ":" + minute + " , Type: " + mType);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Log.d(LOG_TAG, "onTimeSet called()... Time: " + hourOfDay + ": " + minute);
        mListener.onTimeSet(mType, hourOfDay, minute);
    }

    /**
     * Runs before the dialog exists, so mListener is set by the time onTimeSet fires. A host
     * without the interface fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (MeldungTimePickerDailogCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MeldungTimePickerDailogCallback");
        }
    }
}

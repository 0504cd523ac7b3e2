/*
 * Time picker dialog that opens at the hour and minute given in its arguments, using the current
 * time when a value is missing or -1. It reports the chosen time, together with the type from its
 * arguments, to the host activity through MeldungTimePickerDailogCallback. mType carries the type
 * from onCreateDialog to onTimeSet and stays 0 without KEY_TYPE.
 */
package com.sellatix.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time Picker Fragement für HiOrg-Meldung
 */
public class MeldungTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public final static String KEY_TYPE = "KEY_TYPE";

	public final static String KEY_TIME_HOUR = "KEY_TIME_HOUR";
	public final static String KEY_TIME_MINUTE = "KEY_TIME_MINUTE";

	/**
	 * Type values are passed back unchanged; the first two equal MeldungDialogFragment's
	 * TYPE_START and TYPE_END.
	 */
	public static final int TYPE_EINSATZ_MELDUNG_START = 0;
	public static final int TYPE_EINSATZ_MELDUNG_END = 1;
	public static final int TYPE_EINSATZ_RUECKMELD = 2;

	private final static String LOG_TAG = MeldungTimePickerFragment.class.getName();

	private int mType;

	private MeldungTimePickerDailogCallback mListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		if (getArguments() != null) {
			int temp;
			if (getArguments().containsKey(KEY_TIME_HOUR)) {
				temp = getArguments().getInt(KEY_TIME_HOUR);

				if (temp != -1)
					hour = temp;
			}
			if (getArguments().containsKey(KEY_TIME_MINUTE)) {
				temp = getArguments().getInt(KEY_TIME_MINUTE);

				if (temp != -1)
					minute = temp;
			}
			if (getArguments().containsKey(KEY_TYPE)) {
				mType = getArguments().getInt(KEY_TYPE);
			}
		}
		Log.d(LOG_TAG, "zeige TimePicker mit init-Time: " + hour + ":" + minute + " , Type: " + mType);
		// The clock follows the device's 12/24-hour setting, but onTimeSet still receives
		// hourOfDay from 0 to 23.
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Log.d(LOG_TAG, "onTimeSet called()... Time: " + hourOfDay + ": " + minute);
		mListener.onTimeSet(mType, hourOfDay, minute);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verifying, that the activity implements the Interface
		try {
			// The host activity must implement the callback; otherwise attaching fails at once
			// with a ClassCastException naming the activity.
			mListener = (MeldungTimePickerDailogCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MeldungTimePickerDailogCallback");
		}
	}

	public interface MeldungTimePickerDailogCallback {
		public abstract void onTimeSet(int type, int hour, int minute);
	}

}

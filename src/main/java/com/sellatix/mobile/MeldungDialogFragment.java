/*
 * Registration dialog for a mission: the arguments give the mission start and optionally its end
 * as Timestamps, which fill mStartDate, mEndDate and the shown times. The checkbox switches
 * between the fixed mission period (mFullTimeMeld true) and a wish period whose hour and minute
 * arrive through setTime. On the positive button getMeldStart and getMeldEnd turn these into epoch
 * milliseconds, and a Bundle with action MELDEN goes to the host through MeldungDialogCallback. A
 * neutral NO_TIME button appears only when the account manager allows it.
 */
package com.sellatix.mobile;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.views.ColoredDialogBuilder;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog Fragement für HiOrg-Meldung
 */
public class MeldungDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public final static String KEY_START_TIME = "KEY_START_TIME";
	public final static String KEY_END_TIME = "KEY_END_TIME";

	public final static int TYPE_START = 0;
	public final static int TYPE_END = 1;

	private TextView mTextTimeSpanStart;
	private TextView mTextTimeSpanEnd;
	private TextView mTextTimeSpanStartFix;
	private TextView mTextTimeSpanEndFix;
	private CheckBox mCheckBoxTimeSpan;
	private LinearLayout mLayoutDialogWish;
	private LinearLayout mLayoutDialogFix;

	private Calendar mStartDate;
	private Calendar mEndDate;

	/**
	 * -1 in these four fields means no time has been picked yet; getHour, getMinute and the
	 * getMeld methods then fall back to mStartDate or mEndDate.
	 */
	private int mStartHour = -1;
	private int mStartMinute = -1;
	private int mEndHour = -1;
	private int mEndMinute = -1;

	/**
	 * Starts true and is changed only by onCheckedChanged; it decides whether the getMeld methods
	 * return the mission times directly and whether times are put into the Bundle.
	 */
	private boolean mFullTimeMeld = true;

	private final static String LOG_TAG = MeldungDialogFragment.class.getName();

	private MeldungDialogCallback mListener;

	public Dialog onCreateDialog(Bundle savedInstanceState) {

		ColoredDialogBuilder builder = new ColoredDialogBuilder(getActivity());

		builder.setTitle(R.string.dialog_meldung_title);

		builder.setView(getContentView());

		if (getArguments() != null) {

			// Counts the start and end arguments that are present; only when both exist are the
			// fixed-period labels filled, because initFixTimeFields reads both dates.
			int argsFix = 0;

			if (getArguments().containsKey(KEY_START_TIME)) {
				Timestamp time = (Timestamp) getArguments().getSerializable(KEY_START_TIME);

				mStartDate = Calendar.getInstance();
				mStartDate.setTimeInMillis(time.getTime());

				updateTimeField(TYPE_START);

				argsFix++;
			}

			if (getArguments().containsKey(KEY_END_TIME)) {
				Timestamp time = (Timestamp) getArguments().getSerializable(KEY_END_TIME);

				// An end at epoch millisecond 0 counts as no end: the end date then defaults to
				// one hour after the start, e.g. start 18:30 gives 19:30, and the end label is
				// left as it is.
				if (time.getTime() == new Date(0).getTime()) {
					time = null;
				}

				if (time != null) {
					mEndDate = Calendar.getInstance();
					mEndDate.setTimeInMillis(time.getTime());

					updateTimeField(TYPE_END);
				} else {
					mEndDate = Calendar.getInstance();
					mEndDate.setTimeInMillis(mStartDate.getTimeInMillis());
					mEndDate.add(Calendar.HOUR, 1);
				}

				argsFix++;
			}

			if (argsFix == 2) {
				initFixTimeFields();
			}
		}

		// The times go into the Bundle only for a wish period; a full-period registration carries
		// just the action.
		builder.setPositiveButton((R.string.dialog_btn_melden_positive), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				long meldStart = getMeldStart();
				long meldEnd = getMeldEnd();

				if (!timesAreValid(meldStart, meldEnd)) {
					Toast.makeText(getActivity(), R.string.dialog_meldung_toast_time_error, Toast.LENGTH_SHORT).show();
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable(MeldungDialogCallback.KEY_MELDUNG_ACTION, MeldungDialogCallback.Action.MELDEN);
					if (!mFullTimeMeld) {
						bundle.putLong(MeldungDialogCallback.KEY_MELD_START_TIME, meldStart);
						bundle.putLong(MeldungDialogCallback.KEY_MELD_END_TIME, meldEnd);
					}
					mListener.commitMeldung(bundle);
				}
			}
		});

		// The neutral button that sends NO_TIME exists only when HiOrgAccountManager allows it for
		// the current account.
		HiOrgAccountManager accMan = HiOrgAccountManager.get(getActivity());
		Account account = accMan.getAccount();
		if (accMan.isNoTimeButtonAllowed(account)) {
			builder.setNeutralButton((R.string.dialog_btn_melden_neutral), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					bundle.putSerializable(MeldungDialogCallback.KEY_MELDUNG_ACTION, MeldungDialogCallback.Action.NO_TIME);
					mListener.commitMeldung(bundle);
				}
			});
		}
		builder.setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		return builder.create();
	}

	/**
	 * Ermittelt die fix eingestellte Endzeit des Notfalls(Einsatzes), wenn die Checkbox 'Vorgegebener Zeitraum' deaktiviert ist oder die
	 * vorgegebene Endzeit
	 *
	 * @return fix eingestellte Endzeit in Millisekunden seit dem 1.1.1970
	 */
	protected long getMeldEnd() {
		long result;
		// A full period with a known mission end returns that end unchanged; a full period without
		// an end falls through to the computation below, which then starts from mStartDate.
		if (mFullTimeMeld && mEndDate != null) {
			// In diesem Fall wurde ein Einsatzenddatum angegeben, sodass das Meldungsenddatum hierzu gleich ist
			result = mEndDate.getTimeInMillis();
		} else {

			// The base date is the mission end if known, else the mission start; a picked hour and
			// minute replace those fields while the date is kept.
			Calendar lEndDate;
			if (mEndDate != null) {
				lEndDate = mEndDate;
			} else {
				lEndDate = mStartDate;
			}

			Calendar choosenTime = Calendar.getInstance();
			choosenTime.setTimeInMillis(lEndDate.getTimeInMillis());

			if (mEndHour != -1) {
				choosenTime.set(Calendar.HOUR_OF_DAY, mEndHour);
			}
			if (mEndMinute != -1) {
				choosenTime.set(Calendar.MINUTE, mEndMinute);
			}
			// A picked end after the mission end belongs to the previous day, e.g. end 02:00 with a
			// picked 20:00, unless that day lies before the mission start.
			if (mEndDate != null && choosenTime.after(mEndDate)) {
				choosenTime.add(Calendar.DAY_OF_MONTH, -1);
				// E.g. for a mission from 20:00 on day 1 to 02:00 on day 2 and a picked end of
				// 23:00: 23:00 on day 2 is after the end, so it moves to 23:00 on day 1, which is
				// not before the start and stays.
				if (choosenTime.before(mStartDate)) {
					choosenTime.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			result = choosenTime.getTimeInMillis();
		}
		return result;
	}

	/**
	 * Ermittelt die fix eingestellte Startzeit des Notfalls(Einsatzes), wenn die Checkbox 'Vorgegebener Zeitraum' deaktiviert ist oder die
	 * vorgegebene Startzeit
	 *
	 * @return fix eingestellte Startzeit in Millisekunden seit dem 1.1.1970
	 */
	protected long getMeldStart() {
		long result;
		// Both branches read mStartDate, so the dialog needs the KEY_START_TIME argument before
		// the positive button is pressed.
		if (mFullTimeMeld) {
			// In diesem Fall wurde ein Anfang des Einsatzdatums angegeben, sodass das Meldungsstartdatum hierzu gleich ist
			result = mStartDate.getTimeInMillis();
		} else {
			Calendar choosenTime = Calendar.getInstance();
			choosenTime.setTimeInMillis(mStartDate.getTimeInMillis());

			if (mStartHour != -1) {
				choosenTime.set(Calendar.HOUR_OF_DAY, mStartHour);
			}
			if (mStartMinute != -1) {
				choosenTime.set(Calendar.MINUTE, mStartMinute);
			}

			//Ist choosenTime < mStartDate wurde um mind. ein Tag zurückgesetzt, also einen Tag draufrechnen
			if (choosenTime.getTimeInMillis() < mStartDate.getTimeInMillis()){
				Log.d(LOG_TAG, "##### Startpunkt der Meldung ist kleiner als Startpunkt des Einsatzes! Einsatz endet nach 24 Uhr?! #####");
				choosenTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			result = choosenTime.getTimeInMillis();
		}
		return result;
	}

	/**
	 * Überprüft, ob die eigegebenen Melde-Zeiten korrekt sind
	 * @param aMeldStart Startzeit der Meldung
	 * @param aMeldEnd Endzeit der Meldung
	 * @return boolean true wenn die MeldStart und MeldEnd korrekt sind, andernfalls false
	 */
	protected boolean timesAreValid(long aMeldStart, long aMeldEnd) {
		// TODO Feature not implemented yet
		return true;
	}

	/**
	 * The positive and neutral buttons call mListener, which is set here; a host that does not
	 * implement MeldungDialogCallback fails at once with a ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verifying, that the activity implements the Interface
		try {
			mListener = (MeldungDialogCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MeldungCancelDailogCallback");
		}
	}

	/**
	 * Looks up all views and registers this fragment as click listener of the two wish-time labels
	 * and as change listener of the checkbox; onCreateDialog calls it before the argument
	 * handling, which writes to these labels.
	 */
	private View getContentView() {

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View mView = inflater.inflate(R.layout.dialog_meldung, null);

		mTextTimeSpanStart = (TextView) mView.findViewById(R.id.timeSpanStart);
		mTextTimeSpanEnd = (TextView) mView.findViewById(R.id.timeSpanEnd);

		mTextTimeSpanStartFix = (TextView) mView.findViewById(R.id.timeSpanStartFix);
		mTextTimeSpanEndFix = (TextView) mView.findViewById(R.id.timeSpanEndFix);

		mCheckBoxTimeSpan = (CheckBox) mView.findViewById(R.id.checkBoxTimeSpan);

		mLayoutDialogWish = (LinearLayout) mView.findViewById(R.id.layoutDialogWish);
		mLayoutDialogFix = (LinearLayout) mView.findViewById(R.id.layoutDialogFix);

		mTextTimeSpanStart.setOnClickListener(this);
		mTextTimeSpanEnd.setOnClickListener(this);

		mCheckBoxTimeSpan.setOnCheckedChangeListener(this);

		return mView;
	}

	/**
	 * While no time has been picked, getHour and getMinute take these values from mStartDate and
	 * mEndDate.
	 */
	private void initFixTimeFields() {
		mTextTimeSpanStartFix.setText(formatTimeNumber(getHour(TYPE_START)) + ":" + formatTimeNumber(getMinute(TYPE_START)));
		mTextTimeSpanEndFix.setText(formatTimeNumber(getHour(TYPE_END)) + ":" + formatTimeNumber(getMinute(TYPE_END)));
	}

	@Override
	public void onClick(View v) {
		// Each label opens a MeldungTimePickerFragment whose arguments carry the type and the hour
		// and minute now shown, so the picker opens at that time; the picker returns the type in
		// its callback, and setTime uses the same values TYPE_START and TYPE_END to choose the
		// field.
		switch (v.getId()) {
			case R.id.timeSpanStart: {
				DialogFragment timePickerDialogStart = new MeldungTimePickerFragment();
				Bundle args = new Bundle();
				args.putInt(MeldungTimePickerFragment.KEY_TYPE, TYPE_START);
				args.putInt(MeldungTimePickerFragment.KEY_TIME_HOUR, getHour(TYPE_START));
				args.putInt(MeldungTimePickerFragment.KEY_TIME_MINUTE, getMinute(TYPE_START));

				Log.d(LOG_TAG, "Zeige StartTimePicker mit Zeit: " + getHour(TYPE_START) + ":" + getMinute(TYPE_START));

				timePickerDialogStart.setArguments(args);
				timePickerDialogStart.show(getActivity().getSupportFragmentManager(), "timePickerStart");
				break;
			}
			case R.id.timeSpanEnd: {
				DialogFragment timePickerDialogEnd = new MeldungTimePickerFragment();
				Bundle argsEnd = new Bundle();
				argsEnd.putInt(MeldungTimePickerFragment.KEY_TYPE, TYPE_END);
				argsEnd.putInt(MeldungTimePickerFragment.KEY_TIME_HOUR, getHour(TYPE_END));
				argsEnd.putInt(MeldungTimePickerFragment.KEY_TIME_MINUTE, getMinute(TYPE_END));

				timePickerDialogEnd.setArguments(argsEnd);
				timePickerDialogEnd.show(getActivity().getSupportFragmentManager(), "timePickerStart");
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the fixed-period layout and hides the wish layout, and unchecked does the
		// reverse; the checkbox text and mFullTimeMeld follow the same state.
		switch (buttonView.getId()) {
			case R.id.checkBoxTimeSpan: {
				mLayoutDialogFix.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				mLayoutDialogWish.setVisibility(!isChecked ? View.VISIBLE : View.GONE);

				if (isChecked) {
					mCheckBoxTimeSpan.setText(R.string.dialog_melden_zeitraum_fix_txt);
					mFullTimeMeld = true;
				} else {
					mCheckBoxTimeSpan.setText(R.string.dialog_melden_zeitraum_txt);
					mFullTimeMeld = false;
				}
			}
		}
	}

	/**
	 * Stores a picked time for TYPE_START or TYPE_END and refreshes that label; an unknown type is
	 * only logged and changes nothing. Picked values are not compared with the mission period
	 * here; the getMeld methods adjust the day later.
	 */
	public void setTime(int type, int hour, int minute) {
		switch (type) {
			case TYPE_START: {
				mStartHour = hour;
				mStartMinute = minute;
				break;
			}
			case TYPE_END: {
				mEndHour = hour;
				mEndMinute = minute;
				break;
			}
			default:
				Log.d(LOG_TAG, "setTime no matching type detected.");
				return;
		}
		updateTimeField(type);
	}

	private void updateTimeField(int type) {
		switch (type) {
			case TYPE_START: {
				mTextTimeSpanStart.setText(formatTimeNumber(getHour(TYPE_START)) + ":" + formatTimeNumber(getMinute(TYPE_START)));
				break;
			}
			case TYPE_END: {
				mTextTimeSpanEnd.setText(formatTimeNumber(getHour(TYPE_END)) + ":" + formatTimeNumber(getMinute(TYPE_END)));
				break;
			}
			default:
				Log.d(LOG_TAG, "setTime no matching type detected.");
		}
	}

	/**
	 * Pads values below 10 with one zero, e.g. 7 becomes "07" while 12 stays "12".
	 */
	private String formatTimeNumber(int number) {
		return number < 10 ? "0" + String.valueOf(number) : String.valueOf(number);
	}

	/**
	 * Returns the picked hour if one was set, else the 24-hour hour of mStartDate or mEndDate; an
	 * unknown type is logged and gives 0.
	 */
	private int getHour(int type) {
		switch (type) {
			case TYPE_START: {
				if (mStartHour != -1)
					return mStartHour;

				return mStartDate.get(Calendar.HOUR_OF_DAY);
			}
			case TYPE_END: {
				if (mEndHour != -1)
					return mEndHour;

				return mEndDate.get(Calendar.HOUR_OF_DAY);
			}
		}
		Log.d(LOG_TAG, "getHour no matching type detected.");
		return 0;
	}

	/**
	 * Same fallback as getHour, applied to the minute.
	 */
	private int getMinute(int type) {
		switch (type) {
			case TYPE_START: {
				if (mStartMinute != -1)
					return mStartMinute;

				return mStartDate.get(Calendar.MINUTE);
			}
			case TYPE_END: {
				if (mEndMinute != -1)
					return mEndMinute;

				return mEndDate.get(Calendar.MINUTE);
			}
		}
		Log.d(LOG_TAG, "getMinute no matching type detected.");
		return 0;
	}
}

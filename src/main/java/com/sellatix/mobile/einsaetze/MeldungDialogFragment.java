/*
 * Builds the dialog in which the user reports for an assignment, either for the whole given time
 * span or for a self-chosen start and optional end. onCreateDialog first inflates and binds the
 * views, then reads start, end and display options from the arguments and fills the time fields,
 * so the binding must come first. The checkboxes switch between the fixed and the chosen-time
 * layout and between an open and a set end. setTime stores hours and minutes chosen in a
 * MeldungTimePickerFragment, which onClick opens. On confirm, getMeldStart and getMeldEnd turn the
 * state into milliseconds, and the result reaches the host activity through
 * MeldungDialogCallback.commitMeldung.
 */
package com.sellatix.mobile.einsaetze;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.types.ZeitraumTyp;
import com.sellatix.mobile.views.ColoredDialogBuilder;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog zum Melden auf einen Einsatz
 */
public class MeldungDialogFragment extends DialogFragment implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    private static final String LOG_TAG = MeldungDialogFragment.class.getName();
    /**
     * Argument keys; the two time keys are read as java.sql.Timestamp values.
     */
    public static final String KEY_START_TIME = "KEY_START_TIME";
    public static final String KEY_END_TIME = "KEY_END_TIME";
    public static final String KEY_ZEITRAEUME_GLEICH_BEHANDELN = "KEY_ZEITRAEUME_GLEICH_BEHANDELN";
    public static final String KEY_ZEITRAUM_TYP_STR = "KEY_ZEITRAUM_TYP_STR";
    /**
     * Type values shared by setTime, updateTimeField, getHour and getMinute; they equal the
     * picker's start and end type constants (0 and 1), and the picker gets them as KEY_TYPE.
     */
    public static final int TYPE_START = 0;
    public static final int TYPE_END = 1;

    /**
     * Host activity, set in onAttach, which receives every committed bundle.
     */
    private MeldungDialogCallback mListener;

    //////////////////////////////////////////////////////////
    // Variable Dialog Elemente
    /////////////////////////////////////////////////////////
    private TextView mTextViewVonFix;
    private TextView mTextViewVonWish;
    private TextView mTextViewBisFix;
    private TextView mTextViewBisWish;
    private TextView mTextViewUhrFix;
    private TextView mTextViewUhrWish;
    private TextView mTextTimeSpanStart;
    private TextView mTextTimeSpanEnd;
    private TextView mTextTimeSpanStartFix;
    private TextView mTextTimeSpanEndFix;
    /**
     * Checked means the report covers the whole given span; its listener keeps mFullTimeMeld in
     * step.
     */
    private CheckBox mCheckBoxTimeSpan;
    /**
     * Lets the user keep an open end; it is shown only while the chosen-time layout is active and
     * the assignment has no end of its own.
     */
    private CheckBox mCheckBoxEnde;
    private TextView mTextViewHintZeitraeumeGleichBehandeln;
    private LinearLayout mLayoutDialogWish;
    private LinearLayout mLayoutDialogFix;

    //////////////////////////////////////////////////////////////
    // übergebene Tags aus Argument Intent
    /////////////////////////////////////////////////////////////
    private boolean mZeitraumeGleichBehandeln = false; // ueber Tag "KEY_ZEITRAEUME_GLEICH_BEHANDELN"
    /**
     * Plural label inserted into the hint text unless KEY_ZEITRAUM_TYP_STR overrides it.
     */
    private String mZeitraumTypStr = ZeitraumTyp.SCHICHT_ABSCHNITT.toPluralString();
    /**
     * Assignment start and end from the arguments; mEndDate is either the given end or, when none
     * is given, one hour after the start.
     */
    private Calendar mStartDate;
    private Calendar mEndDate;

    /////////////////////////////////////////////////////////////
    // Variable Parameter
    /////////////////////////////////////////////////////////////
    private int mStartHour = -1;
    /**
     * Hours and minutes picked in the time picker; -1 means nothing was picked, and getHour,
     * getMinute, getMeldStart and getMeldEnd then fall back to mStartDate or mEndDate.
     */
    private int mStartMinute = -1;
    private int mEndHour = -1;
    private int mEndMinute = -1;
    /**
     * True while the report covers the whole span; the committed bundle then holds no start or
     * end.
     */
    private boolean mFullTimeMeld = true;
    /**
     * Stays true unless an end timestamp other than epoch zero arrives in the arguments.
     */
    private boolean mEndzeitOffen = true;
    /**
     * Mirrors checkBoxEnde; the end is left out of the bundle only when both this and
     * mEndzeitOffen are true.
     */
    private boolean mMeldOpenEnd = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ColoredDialogBuilder builder = new ColoredDialogBuilder(getActivity());

        builder.setTitle(R.string.dialog_meldung_title);
        // getContentView binds every view here, before the argument handling below calls
        // updateTimeField and initFixTimeFields, which write into those views.
        builder.setView(getContentView());

        /*
         *  Start und End Datum kommen im Tag mit
         */
        if (getArguments() != null) {
            // Counts how many of the two time keys are present; the fixed-span fields are filled
            // only when both are.
            int localInt = 0;
            if (getArguments().containsKey(KEY_START_TIME)) {
                Timestamp startTimeTimestamp = (Timestamp) getArguments().getSerializable(KEY_START_TIME);
                mStartDate = Calendar.getInstance();
                assert startTimeTimestamp != null;
                mStartDate.setTimeInMillis(startTimeTimestamp.getTime());
                updateTimeField(TYPE_START);
                localInt++;
            }
            if (getArguments().containsKey(KEY_END_TIME)) {
                Timestamp endTimeTimestamp = (Timestamp) getArguments().getSerializable(KEY_END_TIME);
                // Endzeit normalisieren
                if (endTimeTimestamp != null &&
                        endTimeTimestamp.getTime() == new Date(0).getTime()) {
                    // An end of epoch zero (0 ms) is handled exactly like a missing end.
                    endTimeTimestamp = null;
                }
                if (endTimeTimestamp != null) {
                    mEndDate = Calendar.getInstance();
                    mEndDate.setTimeInMillis(endTimeTimestamp.getTime());
                    mEndzeitOffen = false;
                    updateTimeField(TYPE_END);
                } else {
                    // falls keine Enzeit vorliegt, Zeitstempel auf Stunde in der Zukunft setzen
                    mEndDate = Calendar.getInstance();
                    // Without an end, the end is set to start plus one hour, e.g. start 18:00
                    // gives 19:00. mEndzeitOffen stays true and the end text field is not updated.
                    // This branch reads mStartDate, so KEY_START_TIME must be given too.
                    mEndDate.setTimeInMillis(mStartDate.getTimeInMillis());
                    mEndDate.add(Calendar.HOUR, 1);
                }
                localInt++;
            }
            if (localInt == 2) {
                initFixTimeFields();
            }
            if (getArguments().containsKey(KEY_ZEITRAEUME_GLEICH_BEHANDELN)) {
                mZeitraumeGleichBehandeln = getArguments().getBoolean(KEY_ZEITRAEUME_GLEICH_BEHANDELN);
            }
            if (getArguments().containsKey(KEY_ZEITRAUM_TYP_STR)) {
                mZeitraumTypStr = getArguments().getString(KEY_ZEITRAUM_TYP_STR);
            }
        }

        /*
         * Views intialisieren
         */
        initView();

        /*
         * Button zum Melden
         */
        builder.setPositiveButton(R.string.dialog_btn_melden_positive, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In full-span mode these are simply the assignment's start and end; otherwise
                // they combine the dates with the picked hours and minutes.
                long tempStart = getMeldStart();
                long tempEnd = getMeldEnd();
                if (!timesAreValid(tempStart, tempEnd)) {
                    Toast.makeText(getActivity(), R.string.dialog_meldung_toast_time_error, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle actionBundle = new Bundle();
                    actionBundle.putSerializable(MeldungDialogCallback.KEY_MELDUNG_ACTION, MeldungDialogCallback.Action.MELDEN);

                    // In full-span mode the bundle holds only the MELDEN action. Otherwise it also
                    // holds the start and, unless the end is open both for the assignment and by
                    // the user's choice, the end.
                    if (!mFullTimeMeld) {
                        actionBundle.putLong(MeldungDialogCallback.KEY_MELD_START_TIME, tempStart);
                        if (!(mMeldOpenEnd && mEndzeitOffen)) {
                            actionBundle.putLong(MeldungDialogCallback.KEY_MELD_END_TIME, tempEnd);
                        }
                    }

                    mListener.commitMeldung(actionBundle);
                }
            }
        });

        // The neutral button, which sends NO_TIME without any times, is added only when the user's
        // data allows it.
        if (UserData.get(getActivity()).isNoTimeButtonAllowed()) {

            builder.setNeutralButton(R.string.dialog_btn_melden_neutral, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle actionBundle = new Bundle();
                    actionBundle.putSerializable(MeldungDialogCallback.KEY_MELDUNG_ACTION, MeldungDialogCallback.Action.NO_TIME);
                    mListener.commitMeldung(actionBundle);
                }
            });
        }

        builder.setNegativeButton(R.string.dialog_btn_negative, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        return builder.create();
    }

    /**
     * Zeigt den Hinweis zur gleichen Behandlung der Zeitraeume an oder blendet ihn aus
     */
    private void initView() {
        // The hint text is set in either case, so it is ready if the flag would show it.
        if (mZeitraumeGleichBehandeln) {
            mTextViewHintZeitraeumeGleichBehandeln.setVisibility(View.VISIBLE);
        } else {
            mTextViewHintZeitraeumeGleichBehandeln.setVisibility(View.GONE);
        }

        mTextViewHintZeitraeumeGleichBehandeln.setText(getString(R.string.dialog_melden_hinweis_zeitraeume_gleich, mZeitraumTypStr));
    }

    /**
     * Gibt den Meldungsendpunkt zurück unter Beachtung des Attributs mFullTimeMeld
     *
     * @return Endzeit in Millisekunden
     */
    protected long getMeldEnd() {
        long endTime;
        // Full-span mode with a known end returns that end unchanged. Full-span mode without
        // mEndDate falls to the branch below, which then starts from the start date.
        if (mFullTimeMeld && mEndDate != null) {
            endTime = mEndDate.getTimeInMillis();
        } else {
            // Only the hour and minute are replaced; the day comes from the end date, or from the
            // start date when there is none.
            Calendar choosenDate = mEndDate != null ? mEndDate :
                    mStartDate;
            Calendar choosenTime = Calendar.getInstance();
            choosenTime.setTimeInMillis(choosenDate.getTimeInMillis());
            // Unpicked fields keep the value of the chosen date, so with no pick at all the result
            // equals mEndDate.
            if (mEndHour != -1) {
                choosenTime.set(Calendar.HOUR_OF_DAY, mEndHour);
            }
            if (mEndMinute != -1) {
                choosenTime.set(Calendar.MINUTE, mEndMinute);
            }
            // A picked end after the end date belongs to the previous day, e.g. end 02:00 with a
            // picked 20:00, unless that day lies before the start.
            if (mEndDate != null && choosenTime.after(mEndDate)) {
                choosenTime.add(Calendar.DAY_OF_MONTH, -1);
                // E.g. start 22:00 and end 02:00 the next day: a picked 23:00 moves back to 23:00
                // on the start day and stays there. A picked 21:00 would then lie before the
                // start, so it is moved forward again to 21:00 on the end day.
                if (choosenTime.before(mStartDate)) {
                    choosenTime.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            endTime = choosenTime.getTimeInMillis();
        }
        return endTime;
    }

    /**
     * Gibt den Meldungsstartpunkt zurück unter Beachtung des Attributs mFullTimeMeld
     *
     * @return Startzeit in Millisekunden
     */
    protected long getMeldStart() {
        long startTime;
        // Both branches read mStartDate, so a start time must have been passed in the arguments.
        if (mFullTimeMeld) {
            startTime = mStartDate.getTimeInMillis();
        } else {
            Calendar choosenTime = Calendar.getInstance();
            choosenTime.setTimeInMillis(mStartDate.getTimeInMillis());
            // The date part always comes from mStartDate; only the hour and minute are replaced,
            // and only where they were picked.
            if (mStartHour != -1) {
                choosenTime.set(Calendar.HOUR_OF_DAY, mStartHour);
            }
            if (mStartMinute != -1) {
                choosenTime.set(Calendar.MINUTE, mStartMinute);
            }

            // Liegt der Startpunkt vor dem Start des Einsatzes, wird er auf den Folgetag gesetzt
            if (choosenTime.getTimeInMillis() < mStartDate.getTimeInMillis()) {
                Log.d(LOG_TAG, "##### Startpunkt der Meldung ist kleiner als Startpunkt des Einsatzes! Einsatz endet nach 24 Uhr?! #####");
                // E.g. assignment start 22:00 and a picked 01:30: 01:30 on the same day lies
                // before 22:00, so it becomes 01:30 on the next day.
                choosenTime.add(Calendar.DAY_OF_MONTH, 1);
            }

            startTime = choosenTime.getTimeInMillis();
        }
        return startTime;
    }

    /**
     * Prueft Start- und Endzeit der Meldung; derzeit wird jede Kombination akzeptiert
     *
     * @return immer true
     */
    protected boolean timesAreValid(long startTime, long endTime) {
        boolean ret = true;
        return ret;
    }

    /**
     * Runs before onCreateDialog, so mListener is set before any button can be clicked. A host
     * without MeldungDialogCallback fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that host activity implements the callback interface
        try {
            // Instantiate the MeldungDialogCallback so we can send events to the host
            mListener = (MeldungDialogCallback) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement MeldungCancelDailogCallback");
        }
    }

    private View getContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the view is handed to the builder's setView.
        View dialogView = inflater.inflate(R.layout.dialog_meldung, null);

        mTextViewVonFix = (TextView) dialogView.findViewById(R.id.textViewVonFix);
        mTextViewVonWish = (TextView) dialogView.findViewById(R.id.textViewVonWish);
        mTextViewBisFix = (TextView) dialogView.findViewById(R.id.textViewBisFix);
        mTextViewBisWish = (TextView) dialogView.findViewById(R.id.textViewBisWish);
        mTextViewUhrFix = (TextView) dialogView.findViewById(R.id.textViewUhrFix);
        mTextViewUhrWish = (TextView) dialogView.findViewById(R.id.textViewUhr);
        mTextTimeSpanStart = (TextView) dialogView.findViewById(R.id.timeSpanStart);
        mTextTimeSpanEnd = (TextView) dialogView.findViewById(R.id.timeSpanEnd);
        mTextTimeSpanStartFix = (TextView) dialogView.findViewById(R.id.timeSpanStartFix);
        mTextTimeSpanEndFix = (TextView) dialogView.findViewById(R.id.timeSpanEndFix);
        mCheckBoxTimeSpan = (CheckBox) dialogView.findViewById(R.id.checkBoxTimeSpan);
        mCheckBoxEnde = (CheckBox) dialogView.findViewById(R.id.checkBoxEnde);
        mLayoutDialogWish = (LinearLayout) dialogView.findViewById(R.id.layoutDialogWish);
        mLayoutDialogFix = (LinearLayout) dialogView.findViewById(R.id.layoutDialogFix);

        // This fragment itself handles clicks on both time fields and changes of both checkboxes.
        mTextTimeSpanStart.setOnClickListener(this);
        mTextTimeSpanEnd.setOnClickListener(this);
        mCheckBoxTimeSpan.setOnCheckedChangeListener(this);
        mCheckBoxEnde.setOnCheckedChangeListener(this);

        mTextViewHintZeitraeumeGleichBehandeln = (TextView) dialogView.findViewById(R.id.textViewHintZeitraumeGleichBehandeln);
        return dialogView;
    }

    /**
     * Initialisiert die Felder für den festen Zeitraum unter Berücksichtigung der Werte
     */
    private void initFixTimeFields() {
        // No time has been picked yet at this point, so getHour and getMinute return the hours and
        // minutes of mStartDate and mEndDate. E.g. 8:05 passes "08" and "05" to the formatDate
        // resource.
        mTextTimeSpanStartFix.setText(getString(R.string.formatDate, formatTimeNumber(getHour(TYPE_START)),
                formatTimeNumber(getMinute(TYPE_START))));
        mTextTimeSpanEndFix.setText(getString(R.string.formatDate, formatTimeNumber(getHour(TYPE_END)),
                formatTimeNumber(getMinute(TYPE_END))));

        // With an open end, the labels switch to a start-only form, and the end field and its
        // trailing label are hidden.
        if (mEndzeitOffen) {
            mTextViewVonFix.setText(R.string.zeitraum_ab);
            mTextViewBisFix.setText(R.string.text_uhr);
            mTextTimeSpanEndFix.setVisibility(View.GONE);
            mTextViewUhrFix.setVisibility(View.GONE);
        } else {
            mTextViewVonFix.setText(R.string.zeitraum_von);
            mTextViewBisFix.setText(R.string.dialog_melden_zeitraum_bis);
            mTextTimeSpanEndFix.setVisibility(View.VISIBLE);
            mTextViewUhrFix.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timeSpanStart:
                // Each picker opens with the current value for its type and with the type itself,
                // which the picker passes back with the chosen time. The current value is the
                // picked time if any, otherwise the assignment time.
                DialogFragment timePickerDialogStart = new MeldungTimePickerFragment();
                Bundle timePickerArgs = new Bundle();
                timePickerArgs.putInt(MeldungTimePickerFragment.KEY_TYPE, TYPE_START);
                timePickerArgs.putInt(MeldungTimePickerFragment.KEY_TIME_HOUR, getHour(TYPE_START));
                timePickerArgs.putInt(MeldungTimePickerFragment.KEY_TIME_MINUTE, getMinute(TYPE_START));
                Log.d(LOG_TAG, "Zeige StartTimePicker mit Zeit: " + getHour(TYPE_START) + ":" + getMinute(TYPE_START));
                timePickerDialogStart.setArguments(timePickerArgs);
                timePickerDialogStart.show(getActivity().getSupportFragmentManager(), "timePickerStart");
                break;
            case R.id.timeSpanEnd:
                DialogFragment timePickerDialogEnd = new MeldungTimePickerFragment();
                Bundle timePickerArgsEnd = new Bundle();
                timePickerArgsEnd.putInt(MeldungTimePickerFragment.KEY_TYPE, TYPE_END);
                timePickerArgsEnd.putInt(MeldungTimePickerFragment.KEY_TIME_HOUR, getHour(TYPE_END));
                timePickerArgsEnd.putInt(MeldungTimePickerFragment.KEY_TIME_MINUTE, getMinute(TYPE_END));
                timePickerDialogEnd.setArguments(timePickerArgsEnd);
                timePickerDialogEnd.show(getActivity().getSupportFragmentManager(), "timePickerStart");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.checkBoxTimeSpan:
                // Sichtbarkeiten umschalten
                mLayoutDialogFix.setVisibility(checked ? View.VISIBLE : View.GONE);
                mLayoutDialogWish.setVisibility(checked ? View.GONE : View.VISIBLE);

                // Nur anzeigen, falls nicht als Pflichtmeldung deklariert und Endzeit offen
                mCheckBoxEnde.setVisibility((checked || !mEndzeitOffen) ? View.GONE : View.VISIBLE);
                // Text and mode follow the box: checked selects the whole span, unchecked the
                // chosen times.
                if (checked) {
                    mCheckBoxTimeSpan.setText(R.string.dialog_melden_zeitraum_fix_txt);
                    mFullTimeMeld = true;
                } else {
                    mCheckBoxTimeSpan.setText(R.string.dialog_melden_zeitraum_txt);
                    mFullTimeMeld = false;
                }
                // Re-applies the chosen-time labels from mEndzeitOffen, the assignment's own end
                // state.
                switchOpenEndView(mEndzeitOffen);
                break;
            case R.id.checkBoxEnde:
                // Checked hides the end field; the positive button reads the stored flag to decide
                // whether an end is sent.
                switchOpenEndView(checked);
                mMeldOpenEnd = checked;
                break;
            default:
                break;
        }

    }

    /**
     * True shows only a start time with matching labels; false shows start, end and the trailing
     * label.
     */
    public void switchOpenEndView(boolean checked) {
        if (checked) {
            // Elemente umschalten, damit das Formular passt
            mTextViewVonWish.setText(R.string.zeitraum_ab);
            mTextViewBisWish.setText(R.string.text_uhr);
            mTextTimeSpanEnd.setVisibility(View.GONE);
            mTextViewUhrWish.setVisibility(View.GONE);
        } else {
            mTextViewVonWish.setText(R.string.zeitraum_von);
            mTextViewBisWish.setText(R.string.dialog_melden_zeitraum_bis);
            mTextTimeSpanEnd.setVisibility(View.VISIBLE);
            mTextViewUhrWish.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setzt die Start- oder Endzeit bestimmte Zeit und aktualisiert die Anzeige
     *
     * @param type
     * @param hour
     * @param minute
     */
    public void setTime(int type, int hour, int minute) {
        // Values are stored as given; the platform time picker supplies hours 0–23 and minutes
        // 0–59. Unknown types are logged and change neither the fields nor the display.
        switch (type) {
            case TYPE_START:
                mStartHour = hour;
                mStartMinute = minute;
                break;
            case TYPE_END:
                mEndHour = hour;
                mEndMinute = minute;
                break;
            default:
                Log.d(LOG_TAG, "setTime no matching type detected.");
                return;
        }

        updateTimeField(type);
    }

    /**
     * Aktualisiert die Textfelder, wenn neue Uhrzeiten ausgewaehlt worden sind.
     *
     * @param type
     */
    private void updateTimeField(int type) {
        // Reads through getHour and getMinute, so a picked value takes precedence over the
        // assignment time.
        switch (type) {
            case TYPE_START:
                mTextTimeSpanStart.setText(getString(R.string.formatDate, formatTimeNumber(getHour(TYPE_START)),
                        formatTimeNumber(getMinute(TYPE_START))));
                break;
            case TYPE_END:
                mTextTimeSpanEnd.setText(getString(R.string.formatDate, formatTimeNumber(getHour(TYPE_END)),
                        formatTimeNumber(getMinute(TYPE_END))));
                break;
            default:
                Log.d(LOG_TAG, "setTime no matching type detected.");
                break;
        }
    }

    /**
     * Hilfsmethode zum Wandeln einer 2 stelligen Zahl in einen String
     *
     * @param number zweistellige Zahl
     * @return String in der Form "xx"
     */
    private String formatTimeNumber(int number) {
        // Pads single digits, e.g. 7 becomes "07" while 12 stays "12".
        return number < 10 ? "0" + String.valueOf(number) : String.valueOf(number);
    }

    /**
     * Returns the picked hour if set, otherwise the hour of day of the assignment start or end;
     * unknown types give 0. For TYPE_END, mEndDate must exist, which the argument handling ensures
     * whenever KEY_END_TIME was given.
     */
    private int getHour(int type) {
        Calendar date;
        switch (type) {
            case TYPE_START:
                if (mStartHour != -1) {
                    return mStartHour;
                }
                date = mStartDate;
                break;
            case TYPE_END:
                if (mEndHour != -1) {
                    return mEndHour;
                }
                date = mEndDate;
                break;
            default:
                Log.d(LOG_TAG, "getHour no matching type detected.");
                return 0;
        }
        return date.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Follows the same fallback rule as getHour, but for the minute.
     */
    private int getMinute(int type) {
        Calendar date;
        switch (type) {
            case TYPE_START:
                if (mStartMinute != -1) {
                    return mStartMinute;
                }
                date = mStartDate;
                break;
            case TYPE_END:
                if (mEndMinute != -1) {
                    return mEndMinute;
                }
                date = mEndDate;
                break;
            default:
                Log.d(LOG_TAG, "getMinute no matching type detected.");
                return 0;
        }
        return date.get(Calendar.MINUTE);
    }
}

/*
 * Lets the user report back on one assignment (the EinsatzModel passed under ARG_ITEM): it asks
 * the server for a FeedbackStatus, shows the form sections for end time, statistics or
 * confirmation, and sends a FeedbackData built from the inputs. The status query and the send run
 * on plain background threads, and their results come back to the UI thread through runOnUiThread.
 * The queried status is kept in the saved instance state, so a recreated fragment skips the query.
 * The host activity must implement Callbacks, which supplies tablet mode, sync requests and
 * closing of the feedback and details screens.
 */
package com.sellatix.mobile.einsaetze;

import android.accounts.Account;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.HiOrgFragment;
import com.sellatix.mobile.R;
import com.sellatix.mobile.api.exceptions.ApiException;
import com.sellatix.mobile.api.exceptions.ErrorResponseApiException;
import com.sellatix.mobile.api.veranstaltung.Feedback;
import com.sellatix.mobile.api.veranstaltung.FeedbackData;
import com.sellatix.mobile.api.veranstaltung.FeedbackStatus;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.types.StatusDienst;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.EinsatzDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EinsatzFeedbackFragment extends HiOrgFragment {

    protected static final String LOG_TAG = EinsatzFeedbackFragment.class.getName();

    public static final String ARG_ITEM = "ARG_ITEM";
    public static final int RESULT_CLOSE_DETAILS = 16;
    public static final int RESULT_SAVED_FORCE_SYNC = 15;

    /**
     * Bundle key for the queried FeedbackStatus; onCreate restores it, and onViewCreated queries
     * again only when the restored value is null.
     */
    private static final String STATE_SAVED_RESULT = "STATE_SAVED_RESULT";

    private Callbacks mCallbacks;

    private EinsatzModel mItem;

    /**
     * Last status passed to switchView.
     */
    private StatusDienst mCurrentView;
    /**
     * Holds the wanted enabled state of the send menu item while the options menu does not exist
     * yet; onCreateOptionsMenu applies it.
     */
    private boolean mEnableSendBtn = false;

    private HiOrgOrmDbHelper mDbHelper;

    private TextView mTextEinsatzHeadline;
    private TextView mTextHeadlineHilfeleistung;
    private TextView mTextHeadlineEndzeit;
    private TextView mTextRealEndZeit;
    private TextView mTextConfirm;
    private TextView mTextHintStatistikGesamt;
    private EditText mEditAnzBehPat;
    private EditText mEditAnzTransporte;
    private EditText mEditBemerkung;

    private View mViewHilfeleistung;
    private View mViewEndzeit;
    private View mViewBemerkung;

    /**
     * End time sent with the feedback. calcExtimatedEndTime sets it from initView and onTimeSet
     * replaces it. It stays null until initView has run, and the time-picker click and
     * saveRueckmeldung both read it.
     */
    private Calendar mRealEndDate;

    private View mViewStatus;
    private View mViewForm;

    private MenuItem mSendItem;

    /**
     * First-write guard for the headline. In tablet mode switchView's setTitle writes the title
     * first, so the item headline that initView sets afterwards is ignored. In phone mode the
     * title goes to the activity, so the item headline is the one shown.
     */
    private boolean mEndzeitHeadlineAlreadySet = false;

    private Feedback mFeedbackApi;

    /**
     * Written by the query thread in onViewCreated and read on the UI thread. It must be non-null
     * before saveRueckmeldung runs.
     */
    private FeedbackStatus mFeedbackStatus;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the host cannot supply the Callbacks every later step relies on.
        if (!(context instanceof Callbacks))
            throw new IllegalStateException("Activity muss EinsatzRueckmeldFragment.Callbacks Interface implementieren!");

        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        // A null mCallbacks is what the send thread's UI runnable checks to detect a detached
        // fragment.
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_RESULT)) {
            mFeedbackStatus = (FeedbackStatus) savedInstanceState.getSerializable(STATE_SAVED_RESULT);
        }

        mDbHelper = new HiOrgOrmDbHelper(getActivity());

        // The item is required, and getArguments() must not be null here.
        if (getArguments().containsKey(ARG_ITEM))
            mItem = (EinsatzModel) getArguments().getSerializable(ARG_ITEM);
        else
            throw new IllegalStateException("Einsatz-ITEM wurde nicht übergeben");

        HiOrgAccountManager accMan = HiOrgAccountManager.get(getActivity());
        Account account = accMan.getAccount();

        HiOrgDownloader down = new HiOrgDownloader(getActivity(), UserData.get(getActivity()).getUrlRead(),
                UserData.get(getActivity()).getConnectionTimeout());

        HiOrgAuthType authType = new HiOrgAuthType(account, getContext());

        // One Feedback API object is bound to the item's online id and time-slot id; it serves
        // both queryStatus and sendFeedback.
        mFeedbackApi = new Feedback(mItem.getOnlineId(), mItem.getZeitraumId(), account, authType, down);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;

        // The layout is inflated into a new RelativeLayout wrapper, not into the container, so the
        // wrapper becomes the fragment's root.
        rootView = new RelativeLayout(getActivity());
        inflater.inflate(R.layout.fragment_einsatz_rueckmeld, (RelativeLayout) rootView, true);

        mTextEinsatzHeadline = (TextView) rootView.findViewById(R.id.textViewEinsatz);
        mTextHeadlineEndzeit = (TextView) rootView.findViewById(R.id.textHeadlineEndzeit);
        TextView mTextEinsatzBeginn = (TextView) rootView.findViewById(R.id.timeEinsatzStart);
        mTextEinsatzBeginn.setText(mItem.getDate().getStartTimeString());
        mTextRealEndZeit = (TextView) rootView.findViewById(R.id.timeEinsatzRealEnd);
        mEditAnzBehPat = (EditText) rootView.findViewById(R.id.editAnzBehPat);
        mEditAnzTransporte = (EditText) rootView.findViewById(R.id.editAnzTransportiertePat);
        mEditBemerkung = (EditText) rootView.findViewById(R.id.editBemerkung);
        mTextConfirm = (TextView) rootView.findViewById(R.id.textConfirm);
        mTextHintStatistikGesamt = (TextView) rootView.findViewById(R.id.textHintStatistikGesamt);
        mTextHeadlineHilfeleistung = (TextView) rootView.findViewById(R.id.textViewHeadlineHilfeleistung);

        mViewEndzeit = rootView.findViewById(R.id.layoutEndzeit);
        mViewBemerkung = rootView.findViewById(R.id.layoutBemerkung);
        mViewHilfeleistung = rootView.findViewById(R.id.layoutHilfeleistung);

        mViewStatus = rootView.findViewById(R.id.rueckmeld_status);
        mViewForm = rootView.findViewById(R.id.rueckmeld_form);
        // The progress/status view shows first with the form hidden, until initView calls
        // showProgress(false).
        mViewStatus.setVisibility(View.VISIBLE);
        mViewForm.setVisibility(View.GONE);

        View mViewButtons = rootView.findViewById(R.id.layoutButtons);
        // The inline save/abort buttons appear only in tablet mode; otherwise sending goes through
        // the options-menu item.
        mViewButtons.setVisibility(mCallbacks.isTabletMode() ? View.VISIBLE : View.GONE);

        Button mBtnSave = (Button) rootView.findViewById(R.id.btnSave);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRueckmeldung();
            }
        });

        Button mBtnAbort = (Button) rootView.findViewById(R.id.btnAbort);
        mBtnAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.finishRueckmeldFragment();
            }
        });

        // Opens the time picker seeded with the current mRealEndDate, so it needs initView to have
        // run first.
        mTextRealEndZeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment timePickerDialogStart = new MeldungTimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("KEY_TYPE", 2);
                args.putInt("KEY_TIME_HOUR", mRealEndDate.get(Calendar.HOUR_OF_DAY));
                args.putInt("KEY_TIME_MINUTE", mRealEndDate.get(Calendar.MINUTE));
                timePickerDialogStart.setArguments(args);
                timePickerDialogStart.show(getActivity().getSupportFragmentManager(), "timePickerStart");
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Queries only when no status was restored. The network call and contact lookup stay off
        // the UI thread.
        if (mFeedbackStatus == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFeedbackStatus = mFeedbackApi.queryStatus();

                        // Username für Statistik-Nutzer versuchen zu laden..

                        final ContactDataSource contactDataSource = new ContactDataSource(getContext(), mDbHelper);

                        // Looks up a display name only for a non-empty statistics user id. A
                        // missing contact or a database error leaves the name unset.
                        String statistikUserId = mFeedbackStatus.getStatistikUserId();
                        if (statistikUserId != null && !statistikUserId.isEmpty()) {
                            try {
                                ContactModel user = contactDataSource.queryForUserId(statistikUserId);

                                if (user != null)
                                    mFeedbackStatus.setStatistikUserName(user.getDisplayName());
                            } catch (SQLException e) {
                                Log.e(LOG_TAG, "Unknown database exception", e);
                            }
                        }

                        // The fragment may have been detached during the query; without an
                        // activity nothing is posted and the view is not initialised.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView(mFeedbackStatus);
                                }
                            });
                        }
                    } catch (ApiException e) {
                        // An API failure is only logged, so the progress view stays up and the
                        // form stays hidden.
                        Log.e(LOG_TAG, "Unhandled api exception", e);
                    }
                }
            }).start();
        } else {
            // A restored status needs no network, so the view is filled at once.
            initView(mFeedbackStatus);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the status even when it is still null. onCreate then reads null back and the
        // query runs again.
        outState.putSerializable(STATE_SAVED_RESULT, mFeedbackStatus);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.einsatz_rueckmeld_fragment, menu);

        mSendItem = menu.findItem(R.id.sendRueckmeld);
        // Applies a send-button state that showProgress requested before the menu existed.
        enableSendActionBarButton(mEnableSendBtn);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.sendRueckmeld:
                // DO SEND
                saveRueckmeldung();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds FeedbackData only from the sections the status asks for; mFeedbackStatus must already
     * be set. Showing progress first also disables the send item, which blocks a second send while
     * this one is running.
     */
    private void saveRueckmeldung() {
        showProgress(true);

        final FeedbackData feedbackData = new FeedbackData();

        if (mFeedbackStatus.isStatistikAbfrage()) {
            try {
                // Both counts must parse. For example "3" and "" fail on the transport field:
                // progress is hidden, a failure toast is shown and nothing is sent.
                feedbackData.setBehandlung(Integer.valueOf(mEditAnzBehPat.getText().toString()));
                feedbackData.setTransport(Integer.valueOf(mEditAnzTransporte.getText().toString()));
            } catch (NumberFormatException e) {
                showProgress(false);
                showToast(R.string.failure, Toast.LENGTH_SHORT);
                return;
            }
        }
        // End time and remark go together and only when an end time is requested. The remark is
        // trimmed.
        if (mFeedbackStatus.isEndzeitAbfrage()) {
            feedbackData.setEnde(mRealEndDate.get(Calendar.HOUR_OF_DAY), mRealEndDate.get(Calendar.MINUTE));
            feedbackData.setBemerkung(mEditBemerkung.getText().toString().trim());
        }

        // Activity and strings are captured on the UI thread, because the fragment may be detached
        // by the time the response arrives.
        final Activity activity = getActivity();
        final String savedText = getString(R.string.data_saved);
        final String failureText = getString(R.string.failure);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String toastMessage;
                // Outcomes: success shows the saved text and closes. ErrorResponseApiException
                // shows the server message and still closes. Any other ApiException shows the
                // failure text and keeps the form open.
                boolean finishActivity = true;

                try {
                    mFeedbackApi.sendFeedback(feedbackData);
                    toastMessage = savedText;
                } catch (ErrorResponseApiException e) {
                    Log.e(LOG_TAG, "ErrorResponseApiException", e);
                    toastMessage = e.getMessage();
                } catch (ApiException e) {
                    Log.e(LOG_TAG, "Uncaught exception", e);
                    toastMessage = failureText;
                    finishActivity = false;
                }

                final String toastMessageFinal = toastMessage;
                final boolean finishActivityFinal = finishActivity;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When detached, only a toast through the application context is shown; no
                        // sync is requested and nothing is finished.
                        if (mCallbacks == null) {
                            Toast.makeText(activity.getApplicationContext(), toastMessageFinal, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        EinsatzFeedbackFragment.this.showToast(toastMessageFinal, Toast.LENGTH_SHORT);

                        if (finishActivityFinal) {
                            // The sync request comes before finish, while the callbacks are still
                            // reachable.
                            EinsatzFeedbackFragment.this.requestSync();
                            EinsatzFeedbackFragment.this.finish();
                        } else {
                            showProgress(false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Maps the two request flags to a StatusDienst. Both set gives ENDZEIT_STATISTIK, neither
     * gives NOT_GIVEN, and one set gives ENDZEIT or STATISTIK; CONFIRM is never chosen here.
     */
    private void initView(FeedbackStatus feedbackStatus) {
        boolean endzeitAbfrage = feedbackStatus.isEndzeitAbfrage();
        boolean statAbfrage = feedbackStatus.isStatistikAbfrage();
        StatusDienst rueckmeldStatus;

        if (endzeitAbfrage && statAbfrage) {
            rueckmeldStatus = StatusDienst.ENDZEIT_STATISTIK;
        } else if (!endzeitAbfrage && !statAbfrage) {
            rueckmeldStatus = StatusDienst.NOT_GIVEN;
        } else if (endzeitAbfrage) {
            rueckmeldStatus = StatusDienst.ENDZEIT;
        } else {
            rueckmeldStatus = StatusDienst.STATISTIK;
        }

        // switchView returns false for NOT_GIVEN, which is already closing the fragment, so the
        // fields are not filled.
        if (switchView(rueckmeldStatus)) {
            if (mSendItem != null)
                mSendItem.setEnabled(true);

            boolean statistikGiltFuerAlleZeitraeume = false;
            // Statistics of type VERANSTALTUNG cover the whole event. Then the headline keeps just
            // the date and the overall-statistics hint is shown.
            if (statAbfrage && mFeedbackStatus.getStatisikTyp().equals(FeedbackStatus.StatisikTyp.VERANSTALTUNG))
                statistikGiltFuerAlleZeitraeume = true;

            String startDateForm = mItem.getDate().getStartDateString();

            if (!statistikGiltFuerAlleZeitraeume) {
                String startTime = mItem.getDate().getStartTimeString();
                String endTime = mItem.getDate().getEndTimeString();

                // For a single time slot the date becomes "<date> (<start> - <end>)".
                startDateForm = startDateForm + " (" + startTime + " - " + endTime + ")";
            }

            String bez = mItem.getBezeichnung();

            // Item types other than DIENST and TERMIN leave the end-time prompt and headline
            // unchanged.
            switch (mItem.getTyp()) {
                case DIENST:
                    mTextHeadlineEndzeit.setText(R.string.eingabeAufforderungEinsatzende);

                    String veranstalter = mItem.getVeranstalter();

                    // A null organizer counts as empty, so the headline variant without an
                    // organizer is used.
                    if (veranstalter == null)
                        veranstalter = "";

                    if (veranstalter.isEmpty())
                        setEndzeitHeadline(getString(R.string.headlineEinsatzRueckmeldungOhneVeranstalter, startDateForm, bez));
                    else
                        setEndzeitHeadline(getString(R.string.headlineEinsatzRueckmeldung, startDateForm, mItem.getVeranstalter(), bez));
                    break;
                case TERMIN:
                    mTextHeadlineEndzeit.setText(R.string.eingabeAufforderungTerminende);
                    setEndzeitHeadline(getString(R.string.headlineTerminRueckmeldung, startDateForm, bez));
                    break;
            }

            mEditAnzBehPat.setText(String.valueOf(feedbackStatus.getStatistikBehandlung()));
            mEditAnzTransporte.setText(String.valueOf(feedbackStatus.getStatistikTransport()));
            mTextConfirm.setText(getString(R.string.einsatz_hilfeleistung_confirm_text, feedbackStatus.getStatistikUserName()));

            if (statistikGiltFuerAlleZeitraeume)
                mTextHintStatistikGesamt.setVisibility(View.VISIBLE);
            else
                mTextHintStatistikGesamt.setVisibility(View.GONE);

            // Also initialises mRealEndDate, which sending and the time picker depend on.
            mTextRealEndZeit.setText(calcExtimatedEndTime());
            showProgress(false);
        }
    }

    /**
     * The end defaults to start plus two hours when none is stored. If today is the end's calendar
     * day and the start has passed, now is used, else the planned end. Example: start 18:00, no
     * end, so end is 20:00; at 19:30 that day it yields "19:30", on the next day "20:00". The
     * result is written to mRealEndDate.
     */
    private CharSequence calcExtimatedEndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        Calendar now = Calendar.getInstance();
        Calendar dienstEnd = Calendar.getInstance();

        if (mItem.getDate().getEnd() == null) {
            dienstEnd.setTime(mItem.getDate().getStart());
            dienstEnd.add(Calendar.HOUR_OF_DAY, 2);
        } else
            dienstEnd.setTime(mItem.getDate().getEnd());
        Calendar dienstStart = Calendar.getInstance();
        dienstStart.setTime(mItem.getDate().getStart());
        String time;
        if (now.get(Calendar.YEAR) == dienstEnd.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == dienstEnd.get(Calendar.DAY_OF_YEAR) && now.getTimeInMillis() > dienstStart.getTimeInMillis()) {
            mRealEndDate = now;
            time = sdf.format(now.getTime());
        } else {
            mRealEndDate = dienstEnd;
            time = sdf.format(dienstEnd.getTime());
        }
        return time;
    }

    /**
     * Sets section visibility and title for the status and returns whether the form should be
     * filled. NOT_GIVEN returns false and closes the screens; any unknown status throws
     * IllegalArgumentException.
     */
    private boolean switchView(StatusDienst rueckmeldStatus) {
        mCurrentView = rueckmeldStatus;

        switch (rueckmeldStatus) {
            case ENDZEIT_STATISTIK:
            case ENDZEIT:
                mTextHeadlineHilfeleistung.setVisibility(View.VISIBLE);
                mViewEndzeit.setVisibility(View.VISIBLE);
                mTextConfirm.setVisibility(View.GONE);
                mViewBemerkung.setVisibility(View.VISIBLE);
                // The statistics section is hidden only for ENDZEIT and shown for
                // ENDZEIT_STATISTIK.
                mViewHilfeleistung.setVisibility(rueckmeldStatus == StatusDienst.ENDZEIT ? View.GONE : View.VISIBLE);

                switch (mItem.getTyp()) {
                    case DIENST:
                        if (rueckmeldStatus == StatusDienst.ENDZEIT)
                            setTitle(R.string.title_activity_einsatz_rueckmeld_einsatzende);
                        else
                            setTitle(R.string.title_activity_einsatz_rueckmeld_ende_stat);
                        break;
                    case TERMIN:
                        setTitle(R.string.title_activity_einsatz_rueckmeld_terminende);
                        break;
                }
                break;
            case STATISTIK:
                mTextHeadlineHilfeleistung.setVisibility(View.GONE);
                mViewEndzeit.setVisibility(View.GONE);
                mTextConfirm.setVisibility(View.GONE);
                mViewBemerkung.setVisibility(View.GONE);
                mViewHilfeleistung.setVisibility(View.VISIBLE);
                setTitle(R.string.title_activity_einsatz_rueckmeld_statistik);
                break;
            case NOT_GIVEN:
                // The progress stays shown, because the fragment closes once the local update is
                // done.
                showProgress(true);
                int txtRes = 0;

                switch (mItem.getTyp()) {
                    case DIENST:
                        txtRes = R.string.rueckmeld_already_finished_einsatz;
                        break;
                    case TERMIN:
                        txtRes = R.string.rueckmeld_already_finished_termin;
                        break;
                }

                final int txtResFinal = txtRes;
                final Activity activity = getActivity();

                // Without an activity the item is left unchanged and false is returned.
                if (activity == null)
                    return false;

                final EinsatzDataSource dataSource = new EinsatzDataSource(activity, mDbHelper);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Dienst nicht mehr rückmeldbar! Einsatzstatus korrigieren

                        try {
                            // Marks the item locally as not reportable and saves it. A database
                            // error is only logged, and the screens close anyway.
                            mItem.setRueckmeldung(StatusDienst.NOT_GIVEN);
                            dataSource.update(mItem);
                        } catch (SQLException e) {
                            Log.e(LOG_TAG, "SQLException", e);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(txtResFinal, Toast.LENGTH_SHORT);
                                // Closes the details screen, then this fragment.
                                finishEinsatzDetails();
                                finish();
                            }
                        });
                    }
                }).start();

                return false;
            case CONFIRM:
                mTextHeadlineHilfeleistung.setVisibility(View.GONE);
                mViewEndzeit.setVisibility(View.GONE);
                mTextConfirm.setVisibility(View.VISIBLE);
                mViewHilfeleistung.setVisibility(View.VISIBLE);
                mViewBemerkung.setVisibility(View.GONE);
                setTitle(R.string.title_activity_einsatz_rueckmeld_confirm);
                break;
            default:
                throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Dienst-Status: " + rueckmeldStatus + " (Rückmeldung!)");
        }

        // Runs after every status branch that returns true, so a known statistics user name shows
        // the confirm text even where a branch just hid it.
        if (mFeedbackStatus != null && !mFeedbackStatus.getStatistikUserName().isEmpty())
            mTextConfirm.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Tablet mode writes the title into the headline text view (subject to the first-write guard);
     * phone mode sets the activity title.
     */
    private void setTitle(int resId) {
        if (mCallbacks.isTabletMode()) {
            mTextEinsatzHeadline.setVisibility(View.VISIBLE);
            setEndzeitHeadline(getString(resId));
        } else {
            getActivity().setTitle(resId);
        }
    }

    /**
     * Only the first call on a fragment instance changes the text; the flag is never reset.
     */
    private void setEndzeitHeadline(String text) {
        Log.d(LOG_TAG, "##### setEndzeitHeadline called: " + text + " #####");
        if (!mEndzeitHeadlineAlreadySet) {
            Log.d(LOG_TAG, "##### setze Text: " + text + " #####");
            mTextEinsatzHeadline.setText(text);
            mEndzeitHeadlineAlreadySet = true;
        }
    }

    /**
     * These delegates need the fragment attached, because mCallbacks is null after onDetach.
     */
    protected void finish() {
        mCallbacks.finishRueckmeldFragment();
    }

    protected void requestSync() {
        mCallbacks.requestSync();
    }

    protected void finishEinsatzDetails() {
        mCallbacks.finishEinsatzDetails();
    }

    private String getCurrentUserId() {
        return UserData.get(getActivity()).getUserId();
    }

    /**
     * Places the chosen time on the start's date and rolls it one day forward when it falls before
     * the start. Example: start 22:00, chosen 01:30, which gives 01:30 on the start date, earlier
     * than the start, so the result is 01:30 the next day.
     */
    public void onTimeSet(final int hourOfDay, final int minute) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);

        mRealEndDate = Calendar.getInstance();
        mRealEndDate.setTime(mItem.getDate().getStart());
        mRealEndDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mRealEndDate.set(Calendar.MINUTE, minute);

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(mItem.getDate().getStart());

        if (mRealEndDate.getTimeInMillis() < startDate.getTimeInMillis()) {
            mRealEndDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        mTextRealEndZeit.setText(sdf.format(mRealEndDate.getTime()));
    }

    /**
     * Changes the menu item directly when it exists, otherwise stores the state for
     * onCreateOptionsMenu.
     */
    private void enableSendActionBarButton(boolean enabled) {
        if (mSendItem != null)
            mSendItem.setEnabled(enabled);
        else
            mEnableSendBtn = enabled;
    }

    /**
     * Cross-fades between the progress view and the form and toggles the send item to match. Both
     * views are made visible before animating so the fade can be seen, and each end listener sets
     * the final visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        enableSendActionBarButton(!show);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mViewStatus.setVisibility(View.VISIBLE);
            mViewStatus.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mViewStatus.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mViewForm.setVisibility(View.VISIBLE);
            mViewForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mViewForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mViewStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            mViewForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Must be implemented by the hosting activity, as onAttach enforces.
     */
    public interface Callbacks {
        boolean isTabletMode();

        void requestSync();

        void finishRueckmeldFragment();

        void finishEinsatzDetails();
    }
}

/*
 * Loads the feedback request for one Einsatz, shows the matching form variant, and saves the
 * user's answer for a later sync. The server is asked when a network connection exists; otherwise
 * the local cache is read. Loading runs on worker threads that report through a RueckmeldCallback.
 * initView maps the received model to a StatusDienst, switchView shows the matching containers,
 * and showProgress crossfades between the status view and the form. switchView stores the chosen
 * status in mCurrentView, and saveRueckmeldung reads it to build the SEND record. mRealEndDate
 * must be set, by calcExtimatedEndTime or onTimeSet, before a save or the time picker uses it.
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
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.EinsatzRueckmeldStackModel;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.data.types.StatusDienst;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.storage.EinsatzDataSource;
import com.sellatix.mobile.storage.EinsatzRueckmeldDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.simple.parser.ParseException;

/**
 * Fragment für die Rückmeldung zu einem Einsatz (Endzeit, Statistik, Bestätigung).
 * Ist erbt von {@link HiOrgFragment}.
 *
 */
public class EinsatzRueckmeldFragment extends HiOrgFragment {
    //*************************************************************************************************
    //* project internal constants ********************************************************************
    //*************************************************************************************************

    private interface RueckmeldCallback {
        /**
         * Called from a worker thread with the server or cached model, which may be null when the
         * cache has no entry, so implementations must post any view work to the main thread.
         */
        void onReceivedResult(EinsatzRueckmeldStackModel result);
        /**
         * true means the server request failed, so the cache can still be tried; false means
         * reading the cache itself failed.
         */
        void onError(boolean online);
    }

    /**
     * Tag used for every Log call in this fragment.
     */
    protected final static String LOG_TAG = EinsatzRueckmeldFragment.class.getName();


    /**
     * Key für die Einsatz in den {@link android.os.Bundle}.
     */
    public static final String ARG_ITEM = "ARG_ITEM";

    /**
     * Bundle key under which the last received model survives recreation, so that the online
     * request can be skipped afterwards.
     */
    private static final String STATE_SAVED_RESULT = "STATE_SAVED_RESULT";

    public static final int RESULT_CLOSE_DETAILS = 16;

    public static final int RESULT_SAVED_FORCE_SYNC = 15;


    //*************************************************************************************************
    //* private members *******************************************************************************
    //*************************************************************************************************

    private HiOrgOrmDbHelper mDbHelper;

    /**
     * Der aktuelle Einsatz.
     */
    private EinsatzModel mItem;

    /**
     * Last model delivered to the callback. It is written on a worker thread in onReceivedResult
     * and stored again in onSaveInstanceState.
     */
    private EinsatzRueckmeldStackModel mSavedRueckmeldResult;

    /**
     * Stellt verschiedene Call-Back Methoden zur verfügung um mit der Haupt-Aktivität
     * kommunizieren zu können.
     */
    private Callbacks mCallbacks;

    /**
     * Send item of the action bar. It is null until onCreateOptionsMenu has run, so every use
     * checks for null first.
     */
    private MenuItem mSendItem;

    /**
     * End time that will be sent. calcExtimatedEndTime fills it during initView and onTimeSet
     * replaces it. It is null before the first initView.
     */
    private Calendar mRealEndDate;
    /**
     * Enabled state requested while mSendItem did not exist yet. onCreateOptionsMenu applies it
     * once the menu is built.
     */
    private boolean mEnableSendBtn = false;

    //*************************************************************************************************
    //* private members (GUI) *************************************************************************
    //*************************************************************************************************

    /** Anzahl behandelter Patienten. */
    private EditText mEditAnzBehPat;
    /** Anzahl transportierter Patienten. */
    private EditText mEditAnzTransporte;
    /** Bemerkungsfeld. */
    private EditText mEditBemerkung;

    /**
     * Headline of the fragment. In tablet mode it also receives the screen title. It is written
     * only once through setEndzeitHeadline.
     */
    private TextView mTextEinsatzHeadline;
    /** Bestätigungstext. */
    private TextView mTextConfirm;

    private TextView mTextHeadlineHilfeleistung;

    private TextView mTextHeadlineEndzeit;

    /**
     * Shows the chosen end time as HH:mm. Tapping it opens the time picker.
     */
    private TextView mTextRealEndZeit;

    /** Container Layout Statistik Daten Eingabe. */
    private View mViewHilfeleistung;
    /** Container Layout Bemerkungsfeld. */
    private View mViewBemerkung;
    /**
     * Status or progress container, visible while data is loading or being saved.
     */
    private View mViewStatus;

    /**
     * Form container, hidden until a result has been shown by initView.
     */
    private View mViewForm;

    private View mViewEndzeit;

    /**
     * Status last passed to switchView. saveRueckmeldung derives the query flags of the SEND
     * record from it.
     */
    private StatusDienst mCurrentView;

    /**
     * Once-only guard: after the first setEndzeitHeadline call, later calls change nothing. In
     * tablet mode the title from setTitle arrives first and wins over the Einsatz headline.
     */
    private boolean mEndzeitHeadlineAlreadySet = false;


    /**
     * Callbacks welche die Hauptaktivität (welche dieses Fragment anzeigt) zur verfügung stellen muss.
     */
    public interface Callbacks {
        /**
         * Closes this fragment. It is used by Abort, after saving, and after a NOT_GIVEN cleanup.
         */
        public void finishRueckmeldFragment();

        /**
         * Decides whether Save and Abort appear in the layout and whether titles go to the
         * headline or to the activity.
         */
        public boolean isTabletMode();
        /**
         * Called after a SEND record was stored, so that it reaches the server.
         */
        public void requestSync();
        /**
         * Closes the details view after the Einsatz was deleted locally.
         */
        public void finishEinsatzDetails();
    }

    /**
     * Fails fast if the host does not implement Callbacks. This keeps mCallbacks non-null from
     * attach until detach for all UI code.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Callbacks))
            throw new IllegalStateException("Activity muss EinsatzRueckmeldFragment.Callbacks" +
                    " Interface implementieren!");
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment no longer references the detached activity.
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the model from before recreation so onViewCreated can reuse it.
        if(savedInstanceState != null &&
                savedInstanceState.containsKey(STATE_SAVED_RESULT)) {
            mSavedRueckmeldResult = (EinsatzRueckmeldStackModel)savedInstanceState.getSerializable(STATE_SAVED_RESULT);
        }

        // One helper is shared by every data source this fragment creates.
        mDbHelper = new HiOrgOrmDbHelper(getActivity());

        // ARG_ITEM is mandatory. Without it the fragment refuses to start with an
        // IllegalStateException.
        if (getArguments().containsKey(ARG_ITEM)) {
            mItem = (EinsatzModel)getArguments().getSerializable(ARG_ITEM);
        } else {
            throw new IllegalStateException("Einsatz-ITEM wurde nicht übergeben");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //inflat view to add some static ui elements
        RelativeLayout rootView = new RelativeLayout(getActivity());
        // The layout is inflated into a RelativeLayout built in code, which becomes the fragment's
        // root.
        inflater.inflate(R.layout.fragment_einsatz_rueckmeld, rootView, true);


        mTextEinsatzHeadline = (TextView)rootView.findViewById(R.id.textViewEinsatz);
        mTextHeadlineEndzeit = (TextView)rootView.findViewById(R.id.textHeadlineEndzeit);

        TextView mTextEinsatzBeginn = (TextView)rootView.findViewById(R.id.timeEinsatzStart);
        // Start time is shown once and never changes afterwards.
        mTextEinsatzBeginn.setText(mItem.getDate().getStartTimeString());

        mTextRealEndZeit = (TextView)rootView.findViewById(R.id.timeEinsatzRealEnd);

        mEditAnzBehPat = (EditText)rootView.findViewById(R.id.editAnzBehPat);
        mEditAnzTransporte = (EditText)rootView.findViewById(R.id.editAnzTransportiertePat);
        mEditBemerkung = (EditText)rootView.findViewById(R.id.editBemerkung);

        mTextConfirm = (TextView)rootView.findViewById(R.id.textConfirm);
        mTextHeadlineHilfeleistung = (TextView)rootView.findViewById(R.id.textViewHeadlineHilfeleistung);

        mViewEndzeit = rootView.findViewById(R.id.layoutEndzeit);
        mViewBemerkung = rootView.findViewById(R.id.layoutBemerkung);
        mViewHilfeleistung = rootView.findViewById(R.id.layoutHilfeleistung);

        mViewStatus = rootView.findViewById(R.id.rueckmeld_status);
        mViewForm = rootView.findViewById(R.id.rueckmeld_form);

        // zunächst Status anzeigen solang kein Server-Rückgabe Event eingetreten ist
        mViewStatus.setVisibility(View.VISIBLE);
        // Ansicht zunächst ausgeblendet
        mViewForm.setVisibility(View.GONE);

        View mViewButtons = rootView.findViewById(R.id.layoutButtons);
        // In tablet mode the in-layout Save and Abort buttons are shown. On a phone they are
        // hidden and the action bar send item saves instead.
        mViewButtons.setVisibility(mCallbacks.isTabletMode() ? View.VISIBLE : View.GONE);

        Button mBtnSave = (Button)rootView.findViewById(R.id.btnSave);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRueckmeldung();
            }
        });

        Button mBtnAbort = (Button)rootView.findViewById(R.id.btnAbort);
        mBtnAbort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.finishRueckmeldFragment();
            }
        });

        // Opens a time picker preset with the hour and minute of mRealEndDate. The field lives
        // inside the form, which stays hidden until initView has set mRealEndDate.
        mTextRealEndZeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment timePickerDialogStart = new MeldungTimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("KEY_TYPE", 2);
                args.putInt("KEY_TIME_HOUR",
                        mRealEndDate.get(Calendar.HOUR_OF_DAY));
                args.putInt("KEY_TIME_MINUTE",
                        mRealEndDate.get(Calendar.MINUTE));
                timePickerDialogStart.setArguments(args);
                // Shown through the activity's support fragment manager. onTimeSet is the public
                // entry point for a chosen hour and minute.
                timePickerDialogStart.show(getActivity().getSupportFragmentManager(),
                        "timePickerStart");
            }
        });

        return rootView;
    }



    /**
     * Chooses the data source. Online with a usable saved result, the form is shown without any
     * request. Online without one, the server is asked. Offline, the cache is read.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HiOrgAccountManager accMan = HiOrgAccountManager.get(getActivity());
        final Account account = accMan.getAccount();
        final HiOrgDownloader down = new HiOrgDownloader(getActivity(),
                UserData.get(getActivity()).getUrlRead(),
                UserData.get(getActivity()).getConnectionTimeout());
        
        RueckmeldCallback callback = new RueckmeldCallback() {
            @Override
            public void onReceivedResult(final EinsatzRueckmeldStackModel result) {
                // Stored before posting to the UI, so onSaveInstanceState sees it even when the
                // activity is already gone.
                mSavedRueckmeldResult = result;

                final Activity activity = getActivity();
                // A null activity means the fragment is detached; the view update is then dropped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initView(result);
                        }
                    });
                }
            }

            @Override
            public void onError(boolean online) {
                // An online failure falls back to the cache with this same callback. If the cache
                // read also fails, it reports onError(false), so the chain stops there.
                if (online) {
                    // successively try to receive
                    // the cached servers result if possible
                    receiveCachedRueckmeldung(new EinsatzRueckmeldDataSource(getActivity(), mDbHelper), mItem, this);
                } else {
                    // When the cache cannot be read, the user gets a toast and the whole host
                    // activity is finished, not only this fragment.
                    showToast(R.string.failure, Toast.LENGTH_SHORT);
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        });
                    }
                }
            }
        };

        if (down.checkNetworkConnection()) {
            boolean resultSaved = false;
            // A restored model without a server return value is not reused; it is downloaded
            // again.
            if(mSavedRueckmeldResult != null &&
                    mSavedRueckmeldResult.getServerReturnValue() != null) {
                resultSaved = true;
            }
            if(resultSaved) {
                initView(mSavedRueckmeldResult);
            } else {
                receiveOnlineRueckmeldung(account, down, mItem, callback);
            }

        } else {
            receiveCachedRueckmeldung(new EinsatzRueckmeldDataSource(getActivity(), mDbHelper), mItem, callback);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and the send item would never be used.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // May store null; onCreate then restores null, and onViewCreated loads the data again.
        outState.putSerializable(STATE_SAVED_RESULT, mSavedRueckmeldResult);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.einsatz_rueckmeld_fragment, menu);
        mSendItem = menu.findItem(R.id.sendRueckmeld);
        // Applies the state remembered while the menu did not yet exist, for example false while
        // loading.
        enableSendActionBarButton(mEnableSendBtn);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.sendRueckmeld:
                saveRueckmeldung();
                break;

            default:
                // Any other item is left to the superclass, and its answer is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Maps the two query flags to a status. Both set gives ENDZEIT_STATISTIK, neither gives
     * NOT_GIVEN, and only the end time gives ENDZEIT. Only the statistics flag gives CONFIRM,
     * except when a server return value exists whose status is not ALREADY_SAVED; that case gives
     * STATISTIK.
     */
    private void initView(EinsatzRueckmeldStackModel result) {
        StatusDienst rueckmeldStatus;
        if(result == null) {
            // Without any model, the feedback status already stored in the Einsatz item decides
            // the view.
            rueckmeldStatus = mItem.getRueckmeldung();
        } else  {
            boolean endzeitAbfrage = result.isEndzeitAbfrage();
            boolean statAbfrage = result.isDienststatAbfrage();
            if(endzeitAbfrage && statAbfrage) {
                rueckmeldStatus = StatusDienst.ENDZEIT_STATISTIK;
            } else if(!endzeitAbfrage && !statAbfrage) {
                rueckmeldStatus = StatusDienst.NOT_GIVEN;
            } else if(endzeitAbfrage) {
                rueckmeldStatus = StatusDienst.ENDZEIT;
            } else {
                if(result.getServerReturnValue() != null) {
                    // Server-Rückgabe vorhanden
                    if(result.getServerReturnValue().getDienstatStatus()
                            .equals(EinsatzRueckmeldStackModel.DienstatStatus.ALREADY_SAVED)) {
                        rueckmeldStatus = StatusDienst.CONFIRM;
                    } else {
                        rueckmeldStatus = StatusDienst.STATISTIK;
                    }
                } else {
                    rueckmeldStatus = StatusDienst.CONFIRM;
                }
            }
        }

        // Filling is skipped for NOT_GIVEN, because switchView then returns false and the fragment
        // closes itself.
        if(switchView(rueckmeldStatus)) {
            if(mSendItem != null) {
                mSendItem.setEnabled(true);
            }

            String startDateForm = mItem.getDate().getStartDateString();
            String bez = mItem.getBezeichnung();
            // Each type selects its own prompt and headline. Types other than DIENST and TERMIN
            // leave both untouched.
            switch (mItem.getTyp()) {
                case DIENST:
                    mTextHeadlineEndzeit.setText(R.string.eingabeAufforderungEinsatzende);
                    String veranstalter = mItem.getVeranstalter();
                    // A null organizer is treated like an empty one, so the headline variant
                    // without an organizer is chosen.
                    if(veranstalter == null) veranstalter = "";

                    if(veranstalter.isEmpty()) {
                        setEndzeitHeadline(getString(R.string.headlineEinsatzRueckmeldungOhneVeranstalter, startDateForm, bez));
                    } else {
                        setEndzeitHeadline(getString(R.string.headlineEinsatzRueckmeldung, startDateForm, mItem.getVeranstalter(), bez));
                    }

                    break;
                case TERMIN:
                    mTextHeadlineEndzeit.setText(R.string.eingabeAufforderungTerminende);
                    setEndzeitHeadline(getString(R.string.headlineTerminRueckmeldung, startDateForm, bez));
                    break;
            }
            // Counts and the confirm text come only from a model. With a null result the fields
            // keep their layout defaults.
            if(result != null) {
                mEditAnzBehPat.setText(String.valueOf(result.getAnzBehandlungen()));

                mEditAnzTransporte.setText(String.valueOf(result.getAnzTransporte()));
                String confirm = getString(R.string.einsatz_hilfeleistung_confirm_text,
                        result.getDienststatEintragUserName());
                mTextConfirm.setText(confirm);
            }
            // Also sets mRealEndDate as a side effect, so a save or the picker has a value from
            // here on.
            mTextRealEndZeit.setText(calcExtimatedEndTime());
            // Reveals the form and, through enableSendActionBarButton, enables the send item.
            showProgress(false);
        }
    }

    /**
     * Today after the start, it proposes the current time; otherwise the scheduled end. Example: a
     * service from 08:00 to 16:00, opened that day at 14:10, proposes 14:10, while opened on a
     * later day it proposes 16:00.
     */
    private CharSequence calcExtimatedEndTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        String s;
        Calendar now = Calendar.getInstance();

        Calendar dienstEnd = Calendar.getInstance();
        dienstEnd.setTime(mItem.getDate().getEnd());

        Calendar dienstStart = Calendar.getInstance();
        dienstStart.setTime(mItem.getDate().getStart());

        // All three conditions must hold: same year and same day of year as the scheduled end, and
        // now after the start.
        if(now.get(Calendar.YEAR) == dienstEnd.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == dienstEnd.get(Calendar.DAY_OF_YEAR) &&
                now.getTimeInMillis() > dienstStart.getTimeInMillis()) {


            mRealEndDate = now;
            s = sdf.format(now.getTime());
        } else {
            mRealEndDate = dienstEnd;
            s = sdf.format(dienstEnd.getTime());
        }
        return s;
    }


    /**
     * Records the status in mCurrentView before anything else, and returns whether the form should
     * be shown. Any status without a case below throws IllegalArgumentException.
     */
    private boolean switchView(StatusDienst rueckmeldStatus) {
        mCurrentView = rueckmeldStatus;
        boolean showForm = true;
        boolean showHilfeleistung = false;

        switch (rueckmeldStatus) {
            case NOT_GIVEN:
                // nothing to report: remove the Einsatz and close
                showProgress(true);
                int txtRes = 0;
                switch (mItem.getTyp()) {
                    case DIENST:
                        txtRes = R.string.rueckmeld_already_finished_termin;
                        break;
                    case TERMIN:
                        txtRes = R.string.rueckmeld_already_finished_termin;
                        break;
                }
                showForm = false;

                final Activity activity = getActivity();
                // A detached fragment deletes nothing and closes nothing.
                if(activity != null) {
                    final EinsatzDataSource dataSource = new EinsatzDataSource(activity, mDbHelper);
                    final int txtResFinal = txtRes;
                    // The delete runs off the main thread. A failed delete is only logged; the
                    // toast and closing still follow on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dataSource.delete(mItem);
                            } catch (SQLException e) {
                                Log.e(LOG_TAG, "SQLException", e);
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(txtResFinal, Toast.LENGTH_SHORT);
                                    // Closes the details first, then this fragment.
                                    finishEinsatzDetails();
                                    finish();
                                }
                            });
                        }
                    }).start();
                }


                break;
            case STATISTIK:
                mTextHeadlineHilfeleistung.setVisibility(View.GONE);
                mViewEndzeit.setVisibility(View.GONE);
                mTextConfirm.setVisibility(View.GONE);
                mViewBemerkung.setVisibility(View.VISIBLE);
                mViewHilfeleistung.setVisibility(View.VISIBLE);
                setTitle(R.string.title_activity_einsatz_rueckmeld_statistik);
                break;
            // Falls through on purpose: ENDZEIT_STATISTIK only sets the flag and then shares the
            // ENDZEIT setup. The two differ in the Hilfeleistung container and in the DIENST
            // title.
            case ENDZEIT_STATISTIK:
                showHilfeleistung = true;
            case ENDZEIT:
                mTextHeadlineHilfeleistung.setVisibility(View.VISIBLE);
                mViewEndzeit.setVisibility(View.VISIBLE);
                mTextConfirm.setVisibility(View.GONE);
                mViewBemerkung.setVisibility(View.VISIBLE);
                mViewHilfeleistung.setVisibility((showHilfeleistung ? View.VISIBLE : View.GONE));
                switch (mItem.getTyp()) {
                    case DIENST:
                        if(showHilfeleistung) {
                            setTitle(R.string.title_activity_einsatz_rueckmeld_ende_stat);
                        } else {
                            setTitle(R.string.title_activity_einsatz_rueckmeld_einsatzende);
                        }
                        break;
                    case TERMIN:
                        setTitle(R.string.title_activity_einsatz_rueckmeld_terminende);
                        break;
                }

                break;
            // Shows the confirm text above the statistics fields, without the end time and without
            // the remark.
            case CONFIRM:
                mTextHeadlineHilfeleistung.setVisibility(View.GONE);
                mViewEndzeit.setVisibility(View.GONE);
                mTextConfirm.setVisibility(View.VISIBLE);
                mViewHilfeleistung.setVisibility(View.VISIBLE);
                mViewBemerkung.setVisibility(View.GONE);
                // show the confirm text with the Hilfeleistung fields
                setTitle(R.string.title_activity_einsatz_rueckmeld_confirm);
                break;
            default:
                throw new IllegalArgumentException(
                        "Bei dem String handelt es sich um keinen erlaubten Dienst-Status: "
                                + rueckmeldStatus +
                                " (Rückmeldung!)");
        }
        return showForm;
    }


    /**
     * Tablet mode writes the title into the in-fragment headline, subject to the once-only guard.
     * Phone mode sets the activity title.
     */
    private void setTitle(int resId) {
        if(mCallbacks.isTabletMode()) {
            mTextEinsatzHeadline.setVisibility(View.VISIBLE);
            setEndzeitHeadline(getString(resId));
        } else {
            getActivity().setTitle(resId);
        }
    }

    /**
     * Ignores every call after the first, so the first caller decides the headline text.
     */
    private void setEndzeitHeadline(String text) {
        Log.d(LOG_TAG, "##### setEndzeitHeadline called: " + text + " #####");
        if(!mEndzeitHeadlineAlreadySet) {
            Log.d(LOG_TAG, "##### setze Text: " + text + " #####");
            mTextEinsatzHeadline.setText(text);
            mEndzeitHeadlineAlreadySet = true;
        }
    }

    /**
     * Lädt die Rückmeldungs-Daten zum Einsatz vom Server, speichert sie lokal
     * und übergibt sie an den Callback.
     */
    private void receiveOnlineRueckmeldung(final Account account, final HiOrgDownloader down,
                                           final EinsatzModel einsatz,
                                           final RueckmeldCallback callback) {
        // Both are created before the worker starts, while getActivity() is still called on the
        // main thread.
        final HiOrgAuthType auth = new HiOrgAuthType(account, getActivity());
        final EinsatzRueckmeldDataSource dataSource = new EinsatzRueckmeldDataSource(getActivity(), mDbHelper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request carries only the Einsatz's online id.
                List<KeyValuePair> params = new ArrayList<KeyValuePair>(4);
                params.add(new KeyValuePair("id",
                        String.valueOf(einsatz.getOnlineId())));
                try {
                    String response = down.downloadConvertUrlValidateUser(account, auth,
                            "/api/app/v1/veranstaltung_feedback.php", params, true);

                    // Parsed as a RECEIVE model bound to the Einsatz's online id and the account's
                    // user id.
                    final EinsatzRueckmeldStackModel receive =
                            HiOrgParser.parseEinsatzRueckmeldung(response,
                                    EinsatzRueckmeldStackModel.Type.RECEIVE,
                                    einsatz.getOnlineId(), auth.getUserId());

                    // A failing local store is only logged. The parsed result is still delivered
                    // to the callback.
                    try {
                        dataSource.createOrUpdate(receive);
                    } catch (SQLException e) {
                        Log.e(LOG_TAG, "SQLException", e);
                    }

                    callback.onReceivedResult(receive);

                } catch (CredentialErrorsException e) {
                    Log.e(LOG_TAG, "CredentialErrorsException", e);
                    // Credential, I/O and parse failures all report onError(true), which triggers
                    // the cache fallback.
                    callback.onError(true);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException", e);
                    callback.onError(true);
                } catch (ParseException e) {
                    Log.e(LOG_TAG, "ParseException", e);
                    callback.onError(true);
                }
            }
        }).start();
    }

    private void receiveCachedRueckmeldung(final EinsatzRueckmeldDataSource dataSource,
                                           final EinsatzModel einsatz,
                                           final RueckmeldCallback callback) {
        // Reads the cached RECEIVE model off the main thread. A null result reaches initView,
        // which then falls back to the item's own status.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onReceivedResult(dataSource.queryForReceive(einsatz));
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "SQLException", e);
                    callback.onError(false);
                }
            }
        }).start();
    }

    /**
     * Speichert Endzeit, Statistik und Bemerkung lokal, entfernt den Einsatz
     * und veranlasst einen Sync-Vorgang.
     */
    private void saveRueckmeldung() {
        // Shows progress first, which also disables the send item, so repeated taps cannot start a
        // second save.
        showProgress(true);
        final EinsatzRueckmeldStackModel send = new EinsatzRueckmeldStackModel();

        // Relies on mRealEndDate, which initView or onTimeSet set earlier.
        send.setRealEndzeit(mRealEndDate.getTime());
        send.setAnzBehandlungen(mEditAnzBehPat.getText().toString());
        send.setAnzTransporte(mEditAnzTransporte.getText().toString());
        // Counts are passed as the raw field text; only the remark is trimmed.
        send.setHelferBem(mEditBemerkung.getText().toString().trim());
        send.setRef_user_id(getCurrentUserId());

        send.setType(EinsatzRueckmeldStackModel.Type.SEND);
        send.setEinsatz_id(mItem.getOnlineId());

        boolean statAbfrage = false;
        boolean endzeitAbfrage = false;
        // The flags follow the visible form. ENDZEIT_STATISTIK sets both, CONFIRM only the
        // statistics flag, ENDZEIT only the end time flag, and any other view leaves both false.
        switch(mCurrentView) {
            case ENDZEIT_STATISTIK:
                statAbfrage = true;
                endzeitAbfrage = true;
                break;
            case CONFIRM:
                statAbfrage = true;
                break;
            case ENDZEIT:
                endzeitAbfrage = true;
                break;
        }
        send.setEndzeitAbfrage(endzeitAbfrage);
        send.setDienststatAbfrage(statAbfrage);


        final EinsatzRueckmeldDataSource dataSource = new EinsatzRueckmeldDataSource(getActivity(), mDbHelper);
        final EinsatzDataSource einsatzDataSource = new EinsatzDataSource(getActivity(), mDbHelper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: the SEND record is stored before the Einsatz is deleted. If
                    // storing throws, the delete is skipped and only a log entry is written.
                    dataSource.createOrUpdate(send);

                    einsatzDataSource.delete(mItem);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.data_saved, Toast.LENGTH_SHORT);
                            // The sync is requested before finish(), while the callbacks are still
                            // reachable.
                            requestSync();
                            finish();
                        }
                    });
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "SQLException", e);
                }
            }
        }).start();
    }

    /**
     * Delegates to the host; needs an attached fragment.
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

    /**
     * User id of the logged-in user, stored as ref_user_id of the SEND record.
     */
    private String getCurrentUserId() {
        return UserData.get(getActivity()).getUserId();
    }

    /**
     * Setzt die vom Benutzer eingegebene Uhrzeit als tatsächliches Ende.
     * @param hourOfDay Stunde
     * @param minute Minute
     */
    public void onTimeSet(int hourOfDay, int minute) {
        // The date comes from the Einsatz start and the time from the user. A time before the
        // start moves to the next day. Example: start 22:00 and a chosen 02:30 gives 02:30 on the
        // following day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);

        mRealEndDate = Calendar.getInstance();
        // add date
        mRealEndDate.setTime(mItem.getDate().getStart());
        // and time
        mRealEndDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mRealEndDate.set(Calendar.MINUTE, minute);

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(mItem.getDate().getStart());
        // Only a time strictly earlier than the start is shifted; a time equal to the start stays
        // on the start day.
        if(mRealEndDate.getTimeInMillis() < startDate.getTimeInMillis()) {
            // the time the user sets are tomorrow
            mRealEndDate.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Shows only hours and minutes, so a shift to the next day is not visible here.
        mTextRealEndZeit.setText(sdf.format(mRealEndDate.getTime()));
    }

    /**
     * Setzt die Anwählbarkeit des Senden-Buttons in der ActionBar. Ist das Menü
     * noch nicht erstellt, wird der Wert für später gemerkt.
     * @param enable Anwählbarkeit des Senden-Buttons.
     */
    private void enableSendActionBarButton(boolean enable) {
        // Before the menu exists, the value is remembered and applied later by
        // onCreateOptionsMenu.
        if (mSendItem != null) {
            mSendItem.setEnabled(enable);
        } else {
            mEnableSendBtn = enable;
        }
    }

    /**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // The send item is enabled exactly when the progress view is hidden.
        enableSendActionBarButton(!show);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading, so the fade can be seen. Each end
            // listener then sets the final visibility.
            mViewStatus.setVisibility(View.VISIBLE);
            mViewStatus.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mViewStatus.setVisibility(show ? View.VISIBLE
                                    : View.GONE);
                        }
                    });


            mViewForm.setVisibility(View.VISIBLE);
            mViewForm.animate().setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mViewForm.setVisibility(show ? View.GONE
                                    : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mViewStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without animation, the two views simply swap visibility.
            mViewForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}

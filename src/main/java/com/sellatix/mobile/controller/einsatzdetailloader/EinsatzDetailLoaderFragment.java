/*
 * Loads the details of one assignment in a retained, UI-less fragment and reports progress to a
 * target fragment through EinsatzDetailLoaderCallback. onCreate reads the EinsatzModel from the
 * arguments and starts a background task. That task shows cached details from the local ORMLite
 * database first, then fetches fresh details from the server, saves them and reloads the stored
 * lists. Each step is published as a Bundle and dispatched on the main thread to the current
 * callback. While no target fragment is attached, the callbacks are queued and replayed once a
 * target is set.
 */
package com.sellatix.mobile.controller.einsatzdetailloader;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;

import com.sellatix.mobile.api.exceptions.ErrorResponseApiException;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.data.Anforderungsprofil;
import com.sellatix.mobile.data.Ausbildung;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.Fahrerlaubnis;
import com.sellatix.mobile.data.HelferMeldungRefModel;
import com.sellatix.mobile.data.QualifikationListe;
import com.sellatix.mobile.data.QualifikationenModel;
import com.sellatix.mobile.data.ZeitraumMeldeInfo;
import com.sellatix.mobile.data.ZeitraumMeldeInfoList;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.onlineactivity.Downloader;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.server.EinsatzClientAppfeedback;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.EinsatzDetailDataSource;
import com.sellatix.mobile.storage.EinsatzSollQualiRefDataSource;
import com.sellatix.mobile.storage.HelferMeldungRefDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.tools.Counter;
import com.sellatix.mobile.util.KeyValuePair;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.parser.ParseException;

public class EinsatzDetailLoaderFragment extends Fragment {

    /**
     * Tag used for every log line of this fragment and its inner classes.
     */
    public static final String LOG_TAG = EinsatzDetailLoaderFragment.class.getSimpleName();

    /**
     * Guards the extra debug logging. Being a compile-time constant, the guarded calls are dropped
     * when it is false.
     */
    private static final boolean DEBUG = true;

    /**
     * Argument key under which the caller passes the serialized EinsatzModel. onCreate reads it
     * only if present.
     */
    public static final String ARG_EINSATZ_MODEL = "ARG_EINSATZ_MODEL";

    /**
     * Task parameter for the full run: show cached data first, then refresh quietly, or refresh
     * loudly when nothing is cached.
     */
    private static final int ALGORITHM_TYPE_FULL = 1;

    /**
     * Task parameter for a plain refresh that reports every error. It is used by refresh().
     */
    private static final int ALGORITHM_TYPE_REFRESH = 2;

    /**
     * Milliseconds after the server request starts before the timer reports
     * UNEXPECTED_LONG_DURATION and arranges for app feedback.
     */
    private static final int UNEXPECTED_REFRESH_DURATION = 8000;

    /**
     * Model most recently published for display. It is written by displayData on the background
     * thread and read by start() and the refresh comparison. It stays null until something was
     * shown.
     */
    private EinsatzDetailModel mEinsatzDetailModel;

    /**
     * The assignment whose details are loaded. Its local id keys the helper and profile rows, its
     * online id is sent to the server, and its zeitraum id selects the current period.
     */
    private EinsatzModel mEinsatzModel;

    private Context mContext;

    private HiOrgOrmDbHelper mDbHelper;

    /**
     * Collects callbacks while no target fragment is attached, so no progress event is lost across
     * detach and reattach.
     */
    private CallbackBackStack mCallbackBackStack = new CallbackBackStack();

    /**
     * Receiver of all progress events. It points at the back stack whenever no attached target
     * exists.
     */
    private EinsatzDetailLoaderCallback mCallback = mCallbackBackStack;

    /**
     * Tracks attachment, so that setTargetFragment switches the callback and replays queued events
     * only while an activity is attached.
     */
    private boolean mIsActivityAttached = false;

    /**
     * The running loader. Null means idle, which isInProgress relies on. The task clears it when
     * it finishes or is cancelled.
     */
    private LoaderAsyncTask mAsyncTask = null;

    /**
     * True between the PERSONAL_LOADER_STARTED and FINISHED progress events, that is, while fresh
     * details are being saved and their lists reloaded.
     */
    private boolean mPersonalLoaderInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate(Bundle)");

        super.onCreate(savedInstanceState);

        // The retained instance survives configuration changes together with its running task.
        // onCreate, and with it start(), therefore runs only once per loader.
        setRetainInstance(true);
        if (getArguments().containsKey(ARG_EINSATZ_MODEL)) {
            mEinsatzModel = (EinsatzModel) getArguments().getSerializable(ARG_EINSATZ_MODEL);
        }
        // One DB helper per fragment, shared by all DAO and data source calls of the task.
        mDbHelper = new HiOrgOrmDbHelper(getActivity());
        mContext = getActivity();

        // Loading starts right away, before any target fragment is set. Early events go to the
        // back stack.
        start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Clearing the target before saving reverts mCallback to the back stack, so events during
        // recreation are queued instead of going to a fragment being destroyed.
        setTargetFragment(null, -1); // reset the target fragment before the state is saved
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(LOG_TAG, "onAttach(Activity)");
        super.onAttach(activity);

        // A target set while detached was only stored by setTargetFragment. Here it becomes the
        // callback, but queued events are not replayed at this point.
        mIsActivityAttached = true;
        if (getTargetFragment() != null && getTargetFragment() instanceof EinsatzDetailLoaderCallback) {
            mCallback = (EinsatzDetailLoaderCallback) getTargetFragment();
        }
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        if (fragment == null) {
            // A null target falls back to queuing, so events keep being recorded until a new
            // target arrives.
            mCallback = mCallbackBackStack;
        } else {
            if (!(fragment instanceof EinsatzDetailLoaderCallback)) {
                // Fails fast, since every progress event is delivered through this interface.
                throw new IllegalStateException("Target fragment must implement the EinsatzDetailLoaderCallback interface.");
            }
            // When detached, the target is only stored by super; onAttach switches to it later.
            if (mIsActivityAttached) {
                mCallback = (EinsatzDetailLoaderCallback) fragment;
                // Replays queued events in arrival order, e.g. START, DISPLAY, FINISHED recorded
                // while rotating are delivered in that order to the new target.
                mCallbackBackStack.executeMissedCallbacks(mCallback);
            }
        }
        super.setTargetFragment(fragment, requestCode);
    }


    @Override
    public void onDetach() {
        Log.i(LOG_TAG, "onDetachActivity)");

        mIsActivityAttached = false;
        // After detach no fragment should receive events, so they are queued again.
        mCallback = mCallbackBackStack;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy() EinsatzDetailLoaderFragment");
        super.onDestroy();
        // Stops the background loader with the fragment. Pending progress of the cancelled task no
        // longer reaches a callback through onPostExecute.
        cancel();
    }

    public void start() {
        // A running task already publishes its events to the current callback. Only the model
        // shown so far is re-sent, so a newly attached target is filled at once.
        if (mAsyncTask != null) { // if async task is already running, only display the (in background updated) data
            if (mEinsatzDetailModel != null) {
                mCallback.onDisplayData(mEinsatzDetailModel);
            }
        } else {
            mAsyncTask = new LoaderAsyncTask();
            // First run: the full algorithm with the cache lookup.
            mAsyncTask.executeAsyncTaskSave(ALGORITHM_TYPE_FULL);
        }
    }

    public void refresh() {
        // A refresh is dropped while any load is running. It starts only after onPostExecute or
        // onCancelled cleared mAsyncTask.
        if (!isInProgress()) {
            mAsyncTask = new LoaderAsyncTask();
            mAsyncTask.executeAsyncTaskSave(ALGORITHM_TYPE_REFRESH);
        }
    }

    public void cancel() {
        if (mAsyncTask != null) {
            // cancel(true) may interrupt the worker thread. Clearing the field right away lets a
            // new start or refresh begin before onCancelled arrives.
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    public boolean isInProgress() {
        return mAsyncTask != null;
    }

    public boolean detailsAvailable() {
        return mEinsatzDetailModel != null;
    }

    /**
     * True while fresh details are being stored and their lists reloaded after a successful server
     * fetch.
     */
    public boolean isPersonalLoaderInProgress() {
        return mPersonalLoaderInProgress;
    }

    //######################## inner classes ########################//


    private enum ProgressType {
        /**
         * Kinds of progress a Bundle can carry under KEY_PROGRESS_TYPE. onProgressUpdate maps each
         * kind to a callback method or a flag change.
         */
        START_PROCESS,
        DISPLAY_DATA,
        FINISHED,
        ERROR,
        PERSONAL_LOADER_STARTED
    }

    /**
     * A callback that records each event as an Entry instead of acting on it.
     * executeMissedCallbacks later plays the events on a real callback.
     */
    private class CallbackBackStack implements EinsatzDetailLoaderCallback {

        /**
         * Queued events, oldest first. Entries are removed as they are replayed, so each event is
         * delivered once.
         */
        private LinkedList<Entry> fifo = new LinkedList<>();

        @Override
        public void onError(ErrorType type, String message) {
            // Code 0 is an error. The type and message are kept in param and param2.
            fifo.add(new Entry(0, type, message));
        }

        @Override
        public void onStartRefresh() {
            // Code 1 is the start of a refresh, which has no data.
            fifo.add(new Entry(1, null, null));

        }

        @Override
        public void onDisplayData(EinsatzDetailModel data) {
            // Code 2 carries the model to display.
            fifo.add(new Entry(2, data, null));
        }

        @Override
        public void onFinishRefresh(EinsatzDetailModel data) {
            // Code 3 carries the final model, which may be null.
            fifo.add(new Entry(3, data, null));
        }

        public void executeMissedCallbacks(EinsatzDetailLoaderCallback callback) {
            while (!fifo.isEmpty()) {
                // Removing before executing leaves the queue empty even if a callback throws
                // partway through the replay.
                executeMissedCallback(callback, fifo.removeFirst());
            }
        }

        private void executeMissedCallback(EinsatzDetailLoaderCallback callback, Entry entry) {
            if (DEBUG) Log.i(LOG_TAG, "executeMissedCallback(" + entry.type + ")");
            // The codes must match those written by the recording methods above; any other code
            // throws.
            switch (entry.type) {
                case 0: {
                    callback.onError((ErrorType) entry.param, (String) entry.param2);
                    break;
                }
                case 1: {
                    callback.onStartRefresh();
                    break;
                }
                case 2: {
                    callback.onDisplayData((EinsatzDetailModel) entry.param);
                    break;
                }
                case 3: {
                    callback.onFinishRefresh((EinsatzDetailModel) entry.param);
                    break;
                }
                default: {
                    throw new IllegalStateException("executeMissedCallback unknown type.");
                }
            }
        }

        /**
         * One recorded event: a numeric code plus up to two untyped parameters that are cast back
         * when replayed.
         */
        private class Entry {

            @SuppressWarnings({"unused", "FieldCanBeLocal"})
            private int type;
            @SuppressWarnings({"unused", "FieldCanBeLocal"})
            private Object param;
            @SuppressWarnings({"unused", "FieldCanBeLocal"})
            private Object param2;

            private Entry(int type, Object param, Object param2) {
                this.type = type;
                this.param = param;
                this.param2 = param2;
            }
        }
    }


    /**
     * Runs the loading algorithms on a worker thread. Integer is the algorithm type, and each
     * Bundle published as progress describes one event for the main thread. The result is unused
     * and always null.
     */
    private class LoaderAsyncTask extends AsyncTask<Integer, Bundle, Bundle> {

        private static final String KEY_PROGRESS_TYPE = "KEY_PROGRESS_TYPE";
        private static final String KEY_EINSATZ_DETAIL_MODEL = "KEY_EINSATZ_DETAIL_MODEL";
        private static final String KEY_ERROR_TYPE = "KEY_ERROR_TYPE";
        private static final String KEY_ERROR_MESSAGE = "KEY_ERROR_MESSAGE";
        /**
         * Runs on the Timer's own thread if the request exceeds UNEXPECTED_REFRESH_DURATION. It
         * reports the slow load at once and sets the flag that triggers app feedback after the
         * request ends.
         */
        private TimerTask mUnexpectedLongDurationTimerTask = new TimerTask() {
            @Override
            public void run() {
                onError(EinsatzDetailLoaderCallback.ErrorType.UNEXPECTED_LONG_DURATION, null);
                mWaitingTimeExpired = true;
            }
        };
        /**
         * A new Timer per task. Each task calls runRefreshAlgorithm exactly once, so the single
         * TimerTask is scheduled at most once.
         */
        private Timer mTimer = new Timer(); // Timer, der bei unerwartet langer Ladezeit den Fehler meldet
        private boolean mWaitingTimeExpired = false;

        /**
         * Cache first: cached details are shown at once and then refreshed quietly, suppressing
         * network, IO and parse errors. Without a cache, the refresh reports these errors, because
         * the user has nothing to look at.
         */
        private void runLoadingAlgorithm() {
            Log.i(LOG_TAG, "##### Starte den EinsatzDetail Lade-Algorithmus. #####");
            EinsatzDetailModel cachedEinsatzDetails = getEinsatzDetailsFromDB();
            if (cachedEinsatzDetails != null) {
                if (DEBUG)
                    Log.i(LOG_TAG, "##### Details zum Einsatz sind im Cache vorhanden: zeige diese an! #####");
                displayData(cachedEinsatzDetails);
                Log.i(LOG_TAG, "##### Lokale daten sind zeitlich veraltet -> Aktualisiere still!  #####");
                runRefreshAlgorithm(true);
            } else {
                Log.i(LOG_TAG, "##### Keine Details zu diesem Einsatz im Cache -> Aktualisiere." +
                        "und informiere ggf. den Nutzer über zu lange Ladezeit. #####");
                runRefreshAlgorithm(false);
            }
        }

        /**
         * Fetches, displays and stores fresh details. Every path ends with exactly one
         * onFinishProcess. quiet hides errors that a visible cached copy makes harmless.
         */
        private void runRefreshAlgorithm(boolean quiet) {

            Log.i(LOG_TAG, "##### Starte den EinsatzDetail Refresh-Algorithmus. #####");
            if (isNetworkAvailable()) {
                Log.i(LOG_TAG, "##### Netzverbindung vorhanden. #####");

                Counter counter = new Counter(); // count the time
                counter.start();

                // The watchdog covers only the server fetch, which starts right after this line.
                mTimer.schedule(mUnexpectedLongDurationTimerTask, UNEXPECTED_REFRESH_DURATION);
                Log.i(LOG_TAG, "##### Sende Anfrage an Server und speichere die Details.  #####");
                EinsatzDetailModel refreshedDetailModel = null;
                try {
                    refreshedDetailModel = loadEinsatzDetailsFromServer();
                } catch (ErrorResponseApiException e) {
                    if (DEBUG) Log.e(LOG_TAG, "ErrorResponseApiException - catched", e);
                    // API status and credential errors are reported even in quiet mode, since a
                    // cached copy cannot make up for them.
                    onError(EinsatzDetailLoaderCallback.ErrorType.API_STATUS_ERROR, e.getMessage());
                } catch (CredentialErrorsException e) {
                    if (DEBUG) Log.e(LOG_TAG, "CredentialErrorsException - catched", e);
                    onError(EinsatzDetailLoaderCallback.ErrorType.CREDENTAIL_ERROR, null);
                } catch (IOException e) {
                    if (DEBUG) Log.e(LOG_TAG, "IOException - catched", e);
                    // IO and parse failures are hidden when cached data is shown, and
                    // refreshedDetailModel stays null.
                    if (!quiet) onError(EinsatzDetailLoaderCallback.ErrorType.UNKNOWN_ERROR, null);
                } catch (ParseException e) {
                    if (DEBUG) Log.e(LOG_TAG, "ParseException - catched", e);
                    if (!quiet) onError(EinsatzDetailLoaderCallback.ErrorType.UNKNOWN_ERROR, null);
                }

                long duration = counter.stop();
                if (mWaitingTimeExpired) {
                    // Feedback is sent only when the watchdog fired. It includes the full measured
                    // duration, e.g. 11,500 ms for a request that ended 3.5 s after the 8 s alarm.
                    sendClientAppfeedback(duration);
                    mWaitingTimeExpired = false;
                }

                // Stops a pending watchdog so a fast response produces no late slow-load error.
                mUnexpectedLongDurationTimerTask.cancel();
                if (refreshedDetailModel != null) {
                    // The fresh model replaces the shown one only if nothing is shown or the shown
                    // model reports itself outdated against it, which avoids needless redraws.
                    if (isCurrentShownModelDepricated(refreshedDetailModel)) {
                        Log.i(LOG_TAG, "##### Angezeigte Daten sind veraltet -> tausche sie aus.  #####");
                        displayData(refreshedDetailModel);
                    }
                    try {
                        // Announces the save phase so isPersonalLoaderInProgress is true until
                        // FINISHED arrives.
                        onStartPersonalLoader(); // informiert systematisch darüber, dass onFinshProcess noch in der warteschlange steht.
                        saveEinsatzDetailsInDB(refreshedDetailModel);
                    } catch (SQLException e) {
                        // A failed save is only logged. FINISHED is still sent with the fetched
                        // model.
                        if (DEBUG) Log.e(LOG_TAG, "SQLException", e);
                    }
                }
                onFinishProcess(refreshedDetailModel);
            } else {
                Log.i(LOG_TAG, "##### Keine Netzverbindung vorhanden. #####");
                if (!quiet) {
                    Log.i(LOG_TAG, "##### Informiere den Nutzer über Netzwerkproblem. #####");
                    onError(EinsatzDetailLoaderCallback.ErrorType.NETWORK_ERROR, null);
                }
                // Without a network no request is made, and the finish event carries no model.
                onFinishProcess(null);
            }
        }

        /**
         * Copies the helper status and feedback of the current period, found in the model's period
         * info list by the EinsatzModel's zeitraum id, into that EinsatzModel.
         */
        private void updateZeitraumInfosInEinsatzModel(@NonNull EinsatzDetailModel detailModel) {
            ZeitraumMeldeInfo currentZeitraum = detailModel.getZeitraumMeldeInfos().getByZeitraumId(
                    detailModel.getEinsatzModel().getZeitraumId());

            detailModel.getEinsatzModel().setStatus_helfer(currentZeitraum.getStatus_helfer());
            detailModel.getEinsatzModel().setRueckmeldung(currentZeitraum.getRueckmeldung());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bundle doInBackground(Integer... params) {
            // Exactly one algorithm type is expected, as passed by executeAsyncTaskSave.
            if (params.length != 1) throw new IllegalArgumentException("Methode wurde mit falscher Anzahl an Argumenten aufgerufen!");
            // START is published before any work, so the callback sees onStartRefresh first.
            onStartProcess();

            int type = params[0];
            switch (type) {
                case ALGORITHM_TYPE_FULL: {
                    runLoadingAlgorithm();
                    break;
                }
                case ALGORITHM_TYPE_REFRESH: {
                    runRefreshAlgorithm(false);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("AlgorithmType unbekannt: " + type);
                }
            }
            // All results travel as progress events, so the return value carries nothing.
            return null;
        }

        @Override
        protected void onProgressUpdate(Bundle... values) {
            super.onProgressUpdate(values);
            // Each publish call sends exactly one Bundle with a progress type. Anything else is a
            // programming error and throws.
            checkBundleParam(1, values);

            Bundle value = values[0];
            ProgressType type = (ProgressType) value.getSerializable(KEY_PROGRESS_TYPE);
            if (type == null) {
                throw new IllegalArgumentException("ProgressType null");
            }

            switch (type) {
                case START_PROCESS: {
                    // Runs on the main thread, like every branch here, so callbacks may touch
                    // views.
                    mCallback.onStartRefresh();
                    break;
                }
                case DISPLAY_DATA: {
                    if (!value.containsKey(KEY_EINSATZ_DETAIL_MODEL)) {
                        throw new IllegalArgumentException("Methode Bundle enthaelt keinen EinsatzDetailModel-Key!");
                    }

                    EinsatzDetailModel data = (EinsatzDetailModel) value.getSerializable(KEY_EINSATZ_DETAIL_MODEL);
                    // A null model is not passed on, so onDisplayData never receives null.
                    if (data != null) {
                        Log.i(LOG_TAG, "##### Display DATA - instanz ID: #####");
                        mCallback.onDisplayData(data);
                    }
                    break;
                }
                case FINISHED: {
                    EinsatzDetailModel data = null;
                    if (value.containsKey(KEY_EINSATZ_DETAIL_MODEL)) {
                        data = (EinsatzDetailModel) value.getSerializable(KEY_EINSATZ_DETAIL_MODEL);
                    }
                    // The personal-loader flag is cleared before the callback runs, so
                    // onFinishRefresh already sees it as false.
                    mPersonalLoaderInProgress = false;
                    mCallback.onFinishRefresh(data);
                    break;
                }
                case PERSONAL_LOADER_STARTED: {
                    mPersonalLoaderInProgress = true;
                    break;
                }
                case ERROR: {
                    if (!value.containsKey(KEY_ERROR_TYPE)) {
                        throw new IllegalArgumentException("Methode Bundle enthaelt keinen ErrorType-Key!");
                    }
                    String message = null;
                    if (value.containsKey(KEY_ERROR_MESSAGE)) {
                        // onError always stores the key, even for a null message, so message can
                        // still be null here.
                        message = (String) value.get(KEY_ERROR_MESSAGE);
                    }
                    mCallback.onError((EinsatzDetailLoaderCallback.ErrorType) value.getSerializable(KEY_ERROR_TYPE), message);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("ProgressType unbekannt: " + type);
                }
            }
        }

        @Override
        protected void onPostExecute(Bundle result) {
            super.onPostExecute(result);
            // Clearing the reference marks the loader idle, which allows the next start or
            // refresh. onPostExecute is not called for a cancelled task, which onCancelled handles
            // instead.
            mAsyncTask = null; //reset asynctask to start next process
            mUnexpectedLongDurationTimerTask.cancel();
            // Ends the Timer thread. A Timer that has been cancelled cannot be reused, which is
            // why each task creates its own.
            mTimer.cancel();
        }

        @Override
        protected void onCancelled() {
            Log.e(LOG_TAG, "##### AsycTask canceled #####");
            super.onCancelled();
            mUnexpectedLongDurationTimerTask.cancel();
            mTimer.cancel();
            // cancel() may already have installed a newer task in mAsyncTask, which must not be
            // cleared here.
            if (mAsyncTask == this) {
                mAsyncTask = null; //reset asynctask to start next process
            }
        }

        private void onStartProcess() {
            Bundle progressBundle = new Bundle();
            progressBundle.putSerializable(KEY_PROGRESS_TYPE, ProgressType.START_PROCESS);
            publishProgress(progressBundle);
        }

        private void displayData(EinsatzDetailModel einsatzDetailModel) {
            // The shown model is recorded before publishing, so start() and later refreshes
            // compare against what is being displayed.
            mEinsatzDetailModel = einsatzDetailModel;
            Bundle progressBundle = new Bundle();
            progressBundle.putSerializable(KEY_PROGRESS_TYPE, ProgressType.DISPLAY_DATA);
            progressBundle.putSerializable(KEY_EINSATZ_DETAIL_MODEL, einsatzDetailModel);
            publishProgress(progressBundle);
        }

        private void onError(@NonNull EinsatzDetailLoaderCallback.ErrorType type, String message) {
            Bundle progressBundle = new Bundle();
            progressBundle.putSerializable(KEY_PROGRESS_TYPE, ProgressType.ERROR);
            progressBundle.putSerializable(KEY_ERROR_TYPE, type);
            // Stored even when null. The receiver checks only for the key.
            progressBundle.putString(KEY_ERROR_MESSAGE, message);
            publishProgress(progressBundle);
        }

        private void onStartPersonalLoader() {
            Bundle progressBundle = new Bundle();
            progressBundle.putSerializable(KEY_PROGRESS_TYPE, ProgressType.PERSONAL_LOADER_STARTED);
            publishProgress(progressBundle);
        }

        private void onFinishProcess(EinsatzDetailModel einsatzDetailModel) {
            Bundle progressBundle = new Bundle();
            progressBundle.putSerializable(KEY_PROGRESS_TYPE, ProgressType.FINISHED);
            // The model key is left out for a failed load, so the receiver passes null to
            // onFinishRefresh.
            if (einsatzDetailModel != null) {
                progressBundle.putSerializable(KEY_EINSATZ_DETAIL_MODEL, einsatzDetailModel);
            }
            publishProgress(progressBundle);
        }

        /**
         * Builds the account, auth and downloader from stored user settings, fetches and parses
         * the details, then fills the data that only exists locally. Missing qualification data is
         * only logged, while network, parse, API and credential errors propagate to
         * runRefreshAlgorithm.
         */
        private EinsatzDetailModel loadEinsatzDetailsFromServer() throws CredentialErrorsException, IOException, ParseException, ErrorResponseApiException {
            long startTime = System.currentTimeMillis();
            HiOrgAccountManager accMan = HiOrgAccountManager.get(mContext);
            Account account = accMan.getAccount();
            HiOrgAuthType auth = new HiOrgAuthType(account, mContext);

            Downloader down = new HiOrgDownloader(mContext, UserData.get(mContext).getUrlRead(),
                    UserData.get(mContext).getConnectionTimeout());

            EinsatzDetailModel einsatzDetails = fetchEinsatzDetails((HiOrgDownloader) down, accMan, auth, mEinsatzModel);
            Log.d(LOG_TAG, "MeldList: " + einsatzDetails.getMeldList());
            // The user id links the details to the local user's records and is used by the
            // qualification queries below.
            einsatzDetails.setRefUserId(auth.getUserId());

            try {
                queryAndFillInAnforderungsprofilData(einsatzDetails, auth.getUserId());
            } catch (SQLException e) {
                Log.e(LOG_TAG, "Daten fürs Anforderungsprofil konnten nicht geladen werden.", e);
            }
            queryAndSetEinsatzleiterName(einsatzDetails);
            long endTime = System.currentTimeMillis();
            Log.d(LOG_TAG, "##### Server response fetched and converted - duration: "
                    + (endTime - startTime) + "ms. #####");
            return einsatzDetails;
        }

        /**
         * Loads the user's qualifications, training records and driving licences once, then lets
         * every requirement profile match itself against all three lists. An empty profile list
         * makes this only three queries.
         */
        private void queryAndFillInAnforderungsprofilData(@NonNull EinsatzDetailModel einsatzDetails, @NonNull String refUserId) throws SQLException {

            List<QualifikationListe> qualisListe = queryQualisListe(refUserId);
            List<Ausbildung> ausbiListe = queryAusbildungen(refUserId);
            List<Fahrerlaubnis> fahrerlaubnisList = queryFahrerlaubnis(refUserId);
            for (Anforderungsprofil profil : einsatzDetails.getAnforderungsprofile()) {
                profil.fillInQualiData(qualisListe);
                profil.fillInAusbildungData(ausbiListe);
                profil.fillInFahrerlaubnisData(fahrerlaubnisList);
            }
        }

        private List<QualifikationListe> queryQualisListe(String refUserId) throws SQLException {
            Dao<QualifikationenModel, Long> qualiDAO = mDbHelper.createQualifikationenModelDAO();
            List<QualifikationenModel> qualiModels = qualiDAO.queryForEq("ref_user_id", refUserId);
            // Flat rows are grouped into lists, and each list is given its name from UserData
            // before the profiles use them.
            List<QualifikationListe> qualisListe = QualifikationListe.createListsFromSimpleList(qualiModels);
            QualifikationListe.setBezeichnungForAllLists(qualisListe, UserData.get(mContext));
            return qualisListe;
        }

        private List<Ausbildung> queryAusbildungen(String refUserId) throws SQLException {
            Dao<Ausbildung, Long> ausDAO = mDbHelper.createAusbildungDAO();
            return ausDAO.queryForEq("ref_user_id", refUserId);
        }

        private List<Fahrerlaubnis> queryFahrerlaubnis(String refUserId) throws SQLException {
            Dao<Fahrerlaubnis, Long> fahrerlaubnisDAO = mDbHelper.createFahrerlaubnisDAO();
            return fahrerlaubnisDAO.queryForEq("ref_user_id", refUserId);
        }

        /**
         * Order matters: the detail row is written first to obtain its local id, then period
         * statuses, helpers and profiles are replaced, and finally the lists are read back from
         * the DB into the model. Child rows are keyed by the EinsatzModel's local id, which is the
         * key getEinsatzDetailsFromDB reads them back with.
         */
        private void saveEinsatzDetailsInDB(EinsatzDetailModel einsatzDetails) throws SQLException {

            Dao<HelferMeldungRefModel, Long> refDao = mDbHelper.createHelferMeldungRefModelDAO();
            EinsatzDetailDataSource einsatzDetailDataSource = new EinsatzDetailDataSource(mContext, mDbHelper, null);
            EinsatzSollQualiRefDataSource sollqual = new EinsatzSollQualiRefDataSource(mContext, mDbHelper);
            //insert or update the basic einsatzDetailModelData
            long localEinsatzDetailId = einsatzDetailDataSource.updateOrCreate(einsatzDetails);
            einsatzDetails.setId(localEinsatzDetailId);
            //Update the zeitraum information in the database
            updateZeitraumInfosInDB(einsatzDetails.getZeitraumMeldeInfos());

            long localZeitraumId = mEinsatzModel.getId();
            //update the meldItems
            List<HelferMeldungRefModel> gesList = einsatzDetails.getHelferList();
            // Replace, not merge: all stored helper rows of this assignment are deleted before the
            // fetched ones are inserted, so helpers no longer on the server disappear.
            DeleteBuilder<HelferMeldungRefModel, Long> deleteRefBuilder = refDao.deleteBuilder();
            deleteRefBuilder.where().eq("einsatz_id", localZeitraumId);
            deleteRefBuilder.delete();
            for (HelferMeldungRefModel item : gesList) {
                item.setEinsatzId(localZeitraumId);
                Log.d(LOG_TAG, "insert new meldItem with local EinsatzID: " + localZeitraumId);
                // create returns the number of rows inserted, so 1 means success. Failures are
                // logged and the loop continues.
                if (refDao.create(item) == 1) {
                    Log.d(LOG_TAG, "insert meldItem: " + item.getId());
                } else {
                    Log.e(LOG_TAG, "insert meldItem: " + item.getId() + "FAILED");
                }
            }

            updateAnforderungsprofilInDb(einsatzDetails, localZeitraumId);

            // hole die personalliste in die Einsatzdetail modelclass
            setPersonalList(einsatzDetails, localZeitraumId);
        }

        /**
         * Same delete-then-insert scheme as the helper rows, keyed by the EinsatzModel's local id.
         */
        private void updateAnforderungsprofilInDb(@NonNull EinsatzDetailModel einsatzDetails, long localZeitraumId) throws SQLException {
            Dao<Anforderungsprofil, Long> dao = mDbHelper.createAnforderungsprofilDAO();
            DeleteBuilder<Anforderungsprofil, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("einsatz_id", localZeitraumId);
            deleteBuilder.delete();

            for (Anforderungsprofil profil : einsatzDetails.getAnforderungsprofile()) {
                profil.setEinsatzId(localZeitraumId);
                dao.create(profil);
            }
        }

        /**
         * Writes the feedback and helper status of every period to the matching EinsatzModel row,
         * found by user id and zeitraum id. A period without a stored row changes nothing.
         */
        private void updateZeitraumInfosInDB(@NonNull ZeitraumMeldeInfoList zeitraumMeldeInfos) throws SQLException {
            Dao<EinsatzModel, Long> einsatzDAO = mDbHelper.createEinsatzModelDAO();

            for (ZeitraumMeldeInfo meldeInfo : zeitraumMeldeInfos) {
                UpdateBuilder<EinsatzModel, Long> updateBuilder = einsatzDAO.updateBuilder();
                updateBuilder.where().eq("ref_user_id", meldeInfo.getUserId()).and().eq("zeitraum_id", meldeInfo.getZeitraumId());
                updateBuilder.updateColumnValue("rueckmeldung", meldeInfo.getRueckmeldung());
                updateBuilder.updateColumnValue("status_helfer", meldeInfo.getStatus_helfer());
                updateBuilder.update();
            }
        }

        /**
         * If the shown model has the same non-null leader uid, its leader name is reused without a
         * DB lookup. Otherwise the name is looked up in local contacts. An empty or null uid, or
         * an unknown contact, leaves the leader unset.
         */
        private void queryAndSetEinsatzleiterName(@NonNull EinsatzDetailModel einsatzDetails) {
            if (mEinsatzDetailModel != null && mEinsatzDetailModel.getEinsatzleiterUid() != null
                    && mEinsatzDetailModel.getEinsatzleiterUid().equals(einsatzDetails.getEinsatzleiterUid())) {
                einsatzDetails.setEinsatzleiter(mEinsatzDetailModel.getEinsatzleiter());
            } else {
                ContactDataSource contactSource = new ContactDataSource(mContext, mDbHelper);
                if (einsatzDetails.getEinsatzleiterUid() != null && !einsatzDetails.getEinsatzleiterUid().isEmpty()) {
                    try {
                        ContactModel einsatzleiter = contactSource.queryForUserId(einsatzDetails.getEinsatzleiterUid());
                        if (einsatzleiter != null) {
                            einsatzDetails.setEinsatzleiter(einsatzleiter.getVorname(), einsatzleiter.getName());
                        }

                    } catch (SQLException e) {
                        if (DEBUG) Log.e(LOG_TAG, "SQLException", e);
                    }
                }
            }
        }

        private EinsatzDetailModel fetchEinsatzDetails(HiOrgDownloader down, HiOrgAccountManager accMan, HiOrgAuthType auth, EinsatzModel einsatz)
                throws IOException, ParseException, CredentialErrorsException, ErrorResponseApiException {
            // The only request parameter is the online id, e.g. online id 42 is sent as id=42.
            List<KeyValuePair> params = new ArrayList<>(1);
            params.add(new KeyValuePair("id", Long.toString(einsatz.getOnlineId())));
            String dataString = down.downloadConvertUrlValidateUser(accMan.getAccount(), auth, "/api/app/v1/veranstaltung_details.php", params, true);
            // Type and zeitraum id tell the parser which period of the event is the current one.
            return HiOrgParser.parseEinsatzDetails(dataString, einsatz.getTyp(), einsatz.getZeitraumId());
        }

        private boolean isCurrentShownModelDepricated(EinsatzDetailModel refreshedDetailModel) {
            // With nothing shown yet, any fetched model counts as newer.
            return mEinsatzDetailModel == null || mEinsatzDetailModel.isDepricated(refreshedDetailModel);
        }

        /**
         * Based on the last update field, it is checked whether the local data should be updated or not.
         *
         * @param cachedDetailModel EinsatzDetailModel - cache that contains the last update time
         * @return if false, no update is required
         */
        private boolean isCachedDataOutdated(@NonNull EinsatzDetailModel cachedDetailModel) {
            // With no stored update time, timediff stays 0 and the data counts as current.
            // Example: an update 90 minutes ago gives 5,400,000 ms, above the 3,600,000 ms of an
            // hour, so the data is outdated.
            boolean isOutdated;
            long timediff = 0;
            if (cachedDetailModel.getLastdetailupdate() != null) {
                long lastUpdate = cachedDetailModel.getLastdetailupdate().getTime();
                long today = System.currentTimeMillis();
                timediff = today - lastUpdate;
            }
            Log.d(LOG_TAG, "Last update time difference calculated: " + timediff);
            if (timediff > DateUtils.HOUR_IN_MILLIS) {
                Log.i(LOG_TAG, "Cached data is depricated.");
                isOutdated = true;
            } else {
                Log.i(LOG_TAG, "Cached data is up to date.");
                isOutdated = false;
            }
            return isOutdated;
        }

        /**
         * Returns the first cached detail row for mEinsatzModel, or null when the query fails or
         * finds nothing. The result is completed with its stored lists, the EinsatzModel and the
         * status of every period of the same event.
         */
        private EinsatzDetailModel getEinsatzDetailsFromDB() {
            EinsatzDetailModel einsatzDetailModel = null;

            // Only logged. The method continues and depends on the data source and DAO calls
            // below.
            if (mDbHelper == null) {
                if (DEBUG) Log.e(LOG_TAG, "dbHelper ist null");
            }
            EinsatzDetailDataSource dataSource = new EinsatzDetailDataSource(
                    mContext, mDbHelper, mEinsatzModel);

            List<EinsatzDetailModel> list = null;
            try {
                Log.i(LOG_TAG, "Fetch the additional information from the database.");
                list = dataSource.queryForAll();
            } catch (SQLException e) {
                if (DEBUG) Log.e(LOG_TAG, "SQLException", e);
            }

            if (list == null) {
                Log.i(LOG_TAG, "List is null, maybe database error, no cached details available.");
            } else if (list.isEmpty()) {
                Log.i(LOG_TAG, "No matching details found,  no cached details available.");
            } else {
                try { // read the helfer list for the cached model
                    // If the lists cannot be read, the bare cached model is still shown.
                    einsatzDetailModel = setPersonalList(list.get(0), mEinsatzModel.getId());
                } catch (SQLException e) {
                    if (DEBUG) Log.e(LOG_TAG, "SQLException querying personal lists", e);
                    einsatzDetailModel = list.get(0);
                }

                einsatzDetailModel.setEinsatzModel(mEinsatzModel);
                Dao<EinsatzModel, Long> einsatzDAO = mDbHelper.createEinsatzModelDAO();
                QueryBuilder<EinsatzModel, Long> builder = einsatzDAO.queryBuilder();
                try {
                    // All periods of one event share its online id. Each matching EinsatzModel of
                    // the same user becomes one entry, and the current period is marked by the
                    // zeitraum id.
                    builder.where().eq("ref_user_id", einsatzDetailModel.getRefUserId()).and().eq("online_id", mEinsatzModel.getOnlineId());
                    List<EinsatzModel> zeitraume = builder.query();
                    ZeitraumMeldeInfoList zeitraumMeldeInfos = new ZeitraumMeldeInfoList();
                    zeitraumMeldeInfos.setCurrentZeitraumId(mEinsatzModel.getZeitraumId());
                    for (EinsatzModel einsatzModel : zeitraume) {
                        zeitraumMeldeInfos.add(einsatzModel);
                    }
                    einsatzDetailModel.setZeitraumMeldeInfos(zeitraumMeldeInfos);
                } catch (SQLException e) {
                    if (DEBUG) Log.e(LOG_TAG, "SQLException querying zeiträume", e);
                }
            }
            return einsatzDetailModel;
        }

        /**
         * Reloads the requirement profiles for the given local assignment id, fills them with the
         * user's qualification data, and lets the helper data source attach the helper lists. The
         * model it returns is what callers display.
         */
        private EinsatzDetailModel setPersonalList(@NonNull EinsatzDetailModel einsatzDetails, long localEinsatzId) throws SQLException {
            if (DEBUG) Log.i(LOG_TAG, "setPersonalList: query the personal list and set " +
                    "them to the detailModel");
            Dao<Anforderungsprofil, Long> dao = mDbHelper.createAnforderungsprofilDAO();
            List<Anforderungsprofil> profile = dao.queryForEq("einsatz_id", localEinsatzId);
            einsatzDetails.setAnforderungsprofile(profile);
            queryAndFillInAnforderungsprofilData(einsatzDetails, einsatzDetails.getRefUserId());

            HelferMeldungRefDataSource dataSource = new HelferMeldungRefDataSource(mContext, mDbHelper, einsatzDetails);

            return dataSource.setHelferRefLists(localEinsatzId);
        }

        /**
         * Used by onProgressUpdate. paramAnz is the required number of Bundles, and the first one
         * must carry a progress type.
         */
        private void checkBundleParam(int paramAnz, Bundle... params) {
            if (params.length != paramAnz) {
                throw new IllegalArgumentException("Methode wurde mit falscher Anzahl an Argumenten aufgerufen!");
            }
            if (!params[0].containsKey(KEY_PROGRESS_TYPE)) {
                throw new IllegalArgumentException("Methode Bundle enthaelt keinen Progress-Type-Key!");
            }
        }

        private boolean isNetworkAvailable() {
            // Checked before any request, so an offline device gets NETWORK_ERROR instead of an IO
            // failure.
            return HiOrgDownloader.checkNetworkConnection(mContext);
        }

        private void executeAsyncTaskSave(Integer... params) {
            // From Honeycomb on, execute() runs AsyncTasks one after another on a shared serial
            // executor. The thread pool lets this loader run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                execute(params);
            }
        }


        /**
         * Sendet das AppFeedback bei einem App Fehler
         *
         * @param duration extra info. Zeit fürs Laden der Daten in ms.
         */
        private void sendClientAppfeedback(final long duration) {
            // Any failure while building or sending the feedback is caught and logged, so it never
            // ends the refresh early.
            try {
                final EinsatzClientAppfeedback clientAppFeedback = new EinsatzClientAppfeedback(mContext,
                        "Laden der Einsatzdetails dauert länger als üblich.",
                        mEinsatzModel, LOG_TAG);
                clientAppFeedback.setRefreshTimeInterval(duration);
                clientAppFeedback.sendFeedback();
            } catch (Exception e) {
                if (DEBUG) Log.e(LOG_TAG, "Exception senden des AppFeedbacks aufgetreten.", e);
            }
        }

    }
}

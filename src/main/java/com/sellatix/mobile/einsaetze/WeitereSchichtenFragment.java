/*
 * Shows every locally stored shift that shares one event's online id as a single-choice list, and
 * reports taps to the host activity. The host must implement Callbacks, which onAttach checks, and
 * must supply the event id as an argument, which onCreate checks. onActivityCreated installs an
 * EinsatzListArrayAdapter and then starts an AsyncTask that queries the database off the UI
 * thread. onPostExecute refills the adapter, restores the scroll position and checks the row of
 * the activated shift when one was given. The fragment and the task share mDataLoaderTask, which
 * prevents overlapping loads.
 */
package com.sellatix.mobile.einsaetze;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.sellatix.mobile.adapters.EinsatzListArrayAdapter;
import com.sellatix.mobile.adapters.EinsatzListItem;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.storage.EinsatzDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;

import java.sql.SQLException;
import java.util.List;

public class WeitereSchichtenFragment extends ListFragment {
    private final static String LOG_TAG = WeitereSchichtenFragment.class.getSimpleName();
    /**
     * Sentinel for both ids: -1 means the value was not supplied.
     */
    private final static long INVALID_ID = -1;
    public static final String ARG_FILTER_VERANSTALTUNG_ONLINE_ID = "ARG_FILTER_VERANSTALTUNG_ONLINE_ID";
    public static final String ARG_LOCAL_ID_ACTIVATED_SHICHT = "ARG_LOCAL_ID_ACTIVATED_SHICHT";

    private long mVeranstaltungId = INVALID_ID;
    private long mLocalIdActivatedSchicht = INVALID_ID;


    private Callbacks mCallback;

    /**
     * The current task loading the events from the database
     */
    private AsyncTaskEinsatzLoader mDataLoaderTask;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         * @param item Einsatz das jetzt aktiviert ist
         * @param position the position the item was selected. Only used to update UI
         */
        void onItemSelected(EinsatzModel item, int position);
    }

    /*
        Lifecycle
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing event id is fatal, because the loader's query has no other value to filter by.
        if (getActivity() != null && !this.getArguments().containsKey(ARG_FILTER_VERANSTALTUNG_ONLINE_ID)) {
            throw new IllegalStateException("Es wurde keine Veranstaltungs ID \u00fcbergeben");
        }

        // This argument is optional. Without it mLocalIdActivatedSchicht stays INVALID_ID and no
        // row is checked after loading.
        if (getArguments().containsKey(ARG_LOCAL_ID_ACTIVATED_SHICHT)) {
            mLocalIdActivatedSchicht = getArguments().getLong(ARG_LOCAL_ID_ACTIVATED_SHICHT);
        }

        mVeranstaltungId = this.getArguments().getLong(ARG_FILTER_VERANSTALTUNG_ONLINE_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        // The adapter must be set before the loader starts, because onPostExecute casts
        // getListAdapter() to EinsatzListArrayAdapter and fills it.
        setListAdapter(new EinsatzListArrayAdapter(getActivity(), true));
        actionRunListUpdater();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Single choice mode is what lets setItemChecked in onPostExecute highlight the activated
        // shift as the only selected row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Context must implement fragment's callbacks.");
        }
        // mCallback is held only between onAttach and onDetach, which clears it again.
        mCallback = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface.
        mCallback = null;
    }

    /*
        Callbacks
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The adapter holds EinsatzListItem wrappers, so the model is unwrapped with getEinsatz()
        // before it goes to the host. The position is passed through unchanged.
        EinsatzListItem item = (EinsatzListItem) getListAdapter().getItem(position);

        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        mCallback.onItemSelected(item.getEinsatz(), position);
    }


    /*
        Background
     */
    public void actionRunListUpdater(){
        // A non-null task means a load is still running, and further calls are ignored until
        // onPostExecute or onCancelled clears the field. At most one load therefore runs at a
        // time.
        if (mDataLoaderTask == null){
            mDataLoaderTask = new AsyncTaskEinsatzLoader();
            // From Honeycomb on, execute() queues tasks on one shared serial thread. The thread
            // pool lets this load run alongside other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                mDataLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mDataLoaderTask.execute();
            }
        }
    }

    /**
     * Loads events from the database in the background
     */
    public class AsyncTaskEinsatzLoader extends AsyncTask<Void, Void, List<EinsatzModel>> {
        private final String LOG_TAG_ASYNC = EinsatzListFragment.AsyncTaskEinsatzLoader.class.getName();
        private final EinsatzDataSource sDataSource;

        AsyncTaskEinsatzLoader() {
            // The task is built on the UI thread in actionRunListUpdater while the fragment is
            // attached, because getActivity() supplies the context for the helper and the data
            // source.
            HiOrgOrmDbHelper dbHelper = new HiOrgOrmDbHelper(getActivity());
            sDataSource = new EinsatzDataSource(getActivity(), dbHelper);
        }

        @Override
        protected void onPreExecute() {
            Log.d(LOG_TAG_ASYNC, "DEBUG: onPreExecute() running on: " + Thread.currentThread().getName());
        }

        @Override
        protected List<EinsatzModel> doInBackground(Void... params) {
            List<EinsatzModel> modelList = null;

            try {
                // Selects all shifts whose online id equals the event id taken from the arguments.
                modelList = sDataSource.queryForSameOnlineId(mVeranstaltungId);
            } catch (SQLException e) {
                // On failure the error is only logged and null is returned. onPostExecute treats
                // null as "keep the current list".
                Log.e(LOG_TAG, "SQLException", e);
            }
            return modelList;
        }

        @Override
        protected void onPostExecute(List<EinsatzModel> modelList){
            // The task can outlive the fragment's activity. The field is still cleared in that
            // case, so a later actionRunListUpdater call can start a new load.
            if (getActivity() == null || getListView() == null) {
                /**
                 * Wenn das Fragment keine Activity (mehr) besitzt, oder die ListView zu diesem Zeitpunkt nicht existiert,
                 * so erstellen wir hier einfach nichts mehr.
                 */

                mDataLoaderTask = null;
                return;
            }
            // The scroll position is captured as the first visible row plus the pixel offset of
            // its top. For example, row 5 scrolled partly off with its top at -12 px is restored
            // by setSelectionFromTop(5, -12) after the adapter is refilled.
            if (modelList != null) {
                // Scroll-Position beim Neuladen beibehalten
                final int listIndexBeforeReloading = getListView().getFirstVisiblePosition();

                View v = getListView().getChildAt(0);
                // When no row is shown, an offset of 0 is used.
                final int top = ((v == null) ? 0 : (v.getTop()));

                final EinsatzListArrayAdapter listArrayAdapter = (EinsatzListArrayAdapter) getListAdapter();

                // Clearing before addAll replaces the contents, so repeated reloads do not append
                // duplicates.
                listArrayAdapter.clear();
                listArrayAdapter.addAll(modelList, "");
                listArrayAdapter.notifyDataSetChanged();

                // INVALID_POSITION occurs when no row was visible; in that case no scroll position
                // is restored.
                if (listIndexBeforeReloading != ListView.INVALID_POSITION) {
                    getListView().setSelectionFromTop(listIndexBeforeReloading, top);
                }

                if (mLocalIdActivatedSchicht != INVALID_ID) {
                    // A fresh model that carries only the activated local id serves as the lookup
                    // key for the adapter's getPosition.
                    EinsatzModel activatedModel = new EinsatzModel();
                    activatedModel.setId(mLocalIdActivatedSchicht);

                    int pos = listArrayAdapter.getPosition(activatedModel);
                    getListView().setItemChecked(pos, true);
                }
            }

            // Clearing the field after every completed load lets actionRunListUpdater start the
            // next one.
            mDataLoaderTask = null;
        }

        @Override
        protected void onCancelled() {
            // Clearing the field here as well keeps a cancelled load from blocking future reloads.
            mDataLoaderTask = null;
            super.onCancelled();
        }
    }

}

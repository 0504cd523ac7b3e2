/*
 * Shows a list of EinsatzModel entries that an AsyncTaskEinsatzLoader reads from the database in
 * the background. The list is filtered by two toggles, mZeigeVollbesetzte and
 * mShowCancelledEntries, and by the current search query. The toggles start from UserPrefs or from
 * the saved instance state, and they change through the options menu or a preference listener;
 * each change calls actionRunListUpdater. Pull-to-refresh and the load-more entry ask the hosting
 * activity for a sync through Callbacks, and onListUpdateFinished resets their progress
 * indicators. At most one loader runs at a time, and further update requests made while it runs
 * merge into a single pending reload.
 */
package com.sellatix.mobile.einsaetze;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatix.mobile.HiOrgListFragment;
import com.sellatix.mobile.HiOrgMainFragment;
import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.EinsatzListArrayAdapter;
import com.sellatix.mobile.adapters.EinsatzListItem;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.controller.OptionsMenuHandler;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.storage.EinsatzDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.views.HiOrgHeaderTransformer;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.AbsListViewDelegate;

public class EinsatzListFragment extends HiOrgListFragment implements
    OnRefreshListener, HiOrgMainFragment
{

  /**
   * Bundle key for mShowCancelledEntries. onSaveInstanceState writes it and onCreate reads it
   * back, so a toggle set from the menu survives recreation of the fragment.
   */
  private static final String STATE_SHOW_CANCELLED = "STATE_SHOW_CANCELLED";

  private static final String STATE_ZEIGE_VOLLBESETZTE = "STATE_ZEIGE_VOLLBESETZTE";

  private static final String LOG_TAG = EinsatzListFragment.class.getName();

  private SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener;
  /**
   * Last seen preference values. The listener compares against them to find which preference
   * actually changed, so that a change to an unrelated key does not overwrite a toggle the user
   * set from the menu.
   */
  private boolean mPrefsAbgesagte;
  private boolean mPrefsVollbesetzte;
  private UserPrefs mUserPrefs;
  private Callbacks mCallbacks;
  private OptionsMenuHandler mOptionsMenuHandler = new OptionsMenuHandler();
  private PullToRefreshLayout mPullToRefreshLayout;
  /**
   * Non-null exactly while a load is running. onPostExecute and onCancelled clear it, and
   * actionRunListUpdater uses it as the single-loader guard.
   */
  protected AsyncTaskEinsatzLoader mDataLoaderTask = null;

  /**
   * Filter toggles read by the loader in doInBackground. They default to true, so a saved bundle
   * that lacks a key keeps the entries shown.
   */
  private boolean mZeigeVollbesetzte = true;
  private boolean mShowCancelledEntries = true;
  private boolean mPrefsAnzeigeDienstStatus = false;
  /**
   * Set when the load-more entry is tapped. While it is true, actionRunListUpdater suppresses the
   * general progress spinner, and onListUpdateFinished clears it.
   */
  private boolean mWeitereLadenInProgress = false;
  /**
   * At most one reload is remembered, however many update requests arrive while a loader is
   * running.
   */
  private boolean mReloadPending = false;

  public interface Callbacks extends HiOrgListFragment.Callbacks
  {
    void onItemSelected(EinsatzModel item, int position);
  }

  /**
   * No-op callbacks used while the fragment is detached, so calls through mCallbacks never
   * dereference null.
   */
  private static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onItemSelected(EinsatzModel item, int position)
    {
    }

    @Override
    public void forceDataSync()
    {
    }
  };

  public EinsatzListFragment()
  {
    mCallbacks = sDummyCallbacks;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null)
    {
      if (savedInstanceState.containsKey(STATE_ZEIGE_VOLLBESETZTE))
        mZeigeVollbesetzte = savedInstanceState
            .getBoolean(STATE_ZEIGE_VOLLBESETZTE);
      if (savedInstanceState.containsKey(STATE_SHOW_CANCELLED))
        mShowCancelledEntries = savedInstanceState
            .getBoolean(STATE_SHOW_CANCELLED);
    }
    else
    {
      // mUserPrefs is assigned in onAttach, which runs before onCreate. On first creation the
      // toggles therefore come from the preferences, and after recreation they come from the
      // bundle.
      mZeigeVollbesetzte = mUserPrefs.getVollbesetzte();
      mShowCancelledEntries = mUserPrefs.getAbgesagte();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View rootView = super
        .onCreateView(inflater, container, savedInstanceState);
    mPullToRefreshLayout = (PullToRefreshLayout) rootView
        .findViewById(R.id.ptr_layout);
    // The inflated layout may lack ptr_layout. In that case pull-to-refresh stays disabled, and
    // syncInProgress and onListUpdateFinished skip it through their null checks.
    if (mPullToRefreshLayout != null)
    {
      // Set up pull-to-refresh for the list
      ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
          .listener(this).useViewDelegate(ListView.class, new AbsListViewDelegate())
          .options(Options.create().headerTransformer(new HiOrgHeaderTransformer(getActivity())).build()).setup(mPullToRefreshLayout);
    }
    else Log.i(LOG_TAG, "pullToRefreshLayout not found!");
    return rootView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    outState.putBoolean(STATE_ZEIGE_VOLLBESETZTE, mZeigeVollbesetzte);
    outState.putBoolean(STATE_SHOW_CANCELLED, mShowCancelledEntries);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void syncInProgress(boolean progess)
  {
    super.syncInProgress(progess);
    // Mirrors the sync state in the pull-to-refresh header, so a sync started elsewhere also shows
    // there.
    if (mPullToRefreshLayout != null) mPullToRefreshLayout
        .setRefreshing(progess);
  }

  @Override
  public void onRefreshStarted(View view)
  {
    Log.d(LOG_TAG, "Start refresh!");
    // The refresh goes to the hosting activity through mCallbacks. The header is reset later, in
    // onListUpdateFinished.
    forceDataSync();
  }

  @Override
  protected void onListUpdateFinished()
  {
    super.onListUpdateFinished();
    if (mPullToRefreshLayout != null) mPullToRefreshLayout.setRefreshComplete();
    // Hides the spinner on the load-more entry if it is visible, then clears the flag so the next
    // update shows the general spinner again.
    showLoadMoreItemProgess(false);
    mWeitereLadenInProgress = false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    Log.d(LOG_TAG, "onActivityCreated called");
    setHasOptionsMenu(true);
    // The adapter must be set before the first update, because the loader and changeListItem cast
    // getListAdapter to EinsatzListArrayAdapter.
    setListAdapter(new EinsatzListArrayAdapter(getActivity()));
    // Load the list from the database.
    actionRunListUpdater();
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // Activities containing this fragment must implement its callbacks.
    if (!(activity instanceof Callbacks))
    {
      throw new IllegalStateException(
          "Activity must implement fragment's callbacks.");
    }
    // The instanceof check above guarantees this cast succeeds.
    mCallbacks = (Callbacks) activity;
    mUserPrefs = UserPrefs.getNewInstance(activity);
    mPrefsVollbesetzte = mUserPrefs.getVollbesetzte();
    mPrefsAbgesagte = mUserPrefs.getAbgesagte();
    mPrefsAnzeigeDienstStatus = mUserPrefs.isAnzeigeDienstStatus();
    mPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

      @Override
      public void onSharedPreferenceChanged(
          SharedPreferences sharedPreferences, String key)
      {
        // Synchronize own variables with the new settings
        final boolean prefsVollbesetzte = mUserPrefs.getVollbesetzte();
        final boolean prefsAbgesagte = mUserPrefs.getAbgesagte();
        final boolean prefsAnzeigeDienstStatus = mUserPrefs
            .isAnzeigeDienstStatus();
        boolean changed = false;
        // Only a preference that really changed overwrites its toggle. For example, if the menu
        // turned off cancelled entries and later only isAnzeigeDienstStatus changes,
        // mShowCancelledEntries stays false and the list just reloads.
        if (prefsVollbesetzte != mPrefsVollbesetzte)
        {
          mPrefsVollbesetzte = prefsVollbesetzte;
          mZeigeVollbesetzte = mPrefsVollbesetzte;
          changed = true;
        }
        if (prefsAbgesagte != mPrefsAbgesagte)
        {
          mPrefsAbgesagte = prefsAbgesagte;
          mShowCancelledEntries = mPrefsAbgesagte;
          changed = true;
        }
        // This preference has no filter toggle in this class; a change to it only triggers a
        // reload.
        if (prefsAnzeigeDienstStatus != mPrefsAnzeigeDienstStatus)
        {
          mPrefsAnzeigeDienstStatus = prefsAnzeigeDienstStatus;
          changed = true;
        }
        if (changed) actionRunListUpdater();
      }
    };
    mUserPrefs.registerPrefChangeListener(mPrefChangeListener);
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // Pairs with the registration in onAttach, so the listener never calls back into a detached
    // fragment.
    mUserPrefs.unregisterPrefChangeListener(mPrefChangeListener);
    // Reset the active callbacks interface to the dummy implementation.
    mCallbacks = sDummyCallbacks;
    // Cancelling runs onCancelled, which drops any pending reload and clears mDataLoaderTask.
    if (mDataLoaderTask != null) mDataLoaderTask.cancel(true);
  }

  @Override
  public void showOptionsMenu(boolean show)
  {
    mOptionsMenuHandler.toogleViewAll(show);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.einsatz_list_fragment, menu);
    MenuItem filterBesetzte = menu.findItem(R.id.zeigeBesetzte);
    // The checked states come from the current toggles, so a restored or preference-driven state
    // shows correctly in the menu.
    filterBesetzte.setChecked(mZeigeVollbesetzte);
    MenuItem filterCancelled = menu.findItem(R.id.showCancelled);
    filterCancelled.setChecked(mShowCancelledEntries);
    // Handing both items to the handler lets showOptionsMenu hide or show them together.
    mOptionsMenuHandler.addMenuItem(filterBesetzte, filterCancelled);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean out = true;
    switch (item.getItemId())
    {
    case R.id.zeigeBesetzte:
      // Android does not flip checkable options-menu items by itself, so the state is toggled here
      // and then copied into the filter field.
      item.setChecked(item.isChecked() ? false : true);
      mZeigeVollbesetzte = item.isChecked();
      actionRunListUpdater();
      break;
    case R.id.showCancelled:
      item.setChecked(item.isChecked() ? false : true);
      mShowCancelledEntries = item.isChecked();
      actionRunListUpdater();
      break;
    default:
      out = super.onOptionsItemSelected(item);
      break;
    }
    return out;
  }

  @Override
  public void onDrawerClosed(boolean isTabletMode)
  {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    // Only request code 3 is handled here. Result 5 with an "item" extra replaces that single
    // entry in place, result 6 reloads the whole list, and other results are ignored.
    case 3:
      switch (resultCode)
      {
      case 5:
        // Replace the changed item in the list.
        if (data.hasExtra("item"))
        {
          EinsatzModel einsatzModel = (EinsatzModel) data
              .getSerializableExtra("item");
          changeListItem(einsatzModel);
        }
        break;
      case 6:
        actionRunListUpdater();
        break;
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void changeListItem(EinsatzModel updated)
  {
    // A missing entry, or a position that matches the load-more entry, leaves the list untouched.
    final int pos = ((EinsatzListArrayAdapter) getListAdapter())
        .getPosition(updated);
    if (pos != ListView.INVALID_POSITION
        && pos != ((EinsatzListArrayAdapter) getListAdapter())
            .getLoadMoreItemPosition())
    {
      ((EinsatzListArrayAdapter) getListAdapter()).remove(updated);
      // The entry is removed and then reinserted at its old position, unless cancelled entries are
      // hidden and its status is ABGESAGT; in that case it simply disappears.
      if (mShowCancelledEntries
          || !updated.getStatus_helfer().equals(HelferMeldungTyp.ABGESAGT))
        ((EinsatzListArrayAdapter) getListAdapter()).insert(updated, pos);
      ((EinsatzListArrayAdapter) getListAdapter()).notifyDataSetChanged();
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position,
      long id)
  {
    // Marks the tapped row as checked before the item type is examined.
    getListView().setItemChecked(position, true);

    // Notify the active callbacks interface (the activity, if the fragment is
    // attached to one) that an item has been selected.
    super.onListItemClick(listView, view, position, id);
    EinsatzListItem item = (EinsatzListItem) getListAdapter()
        .getItem(position);
    switch (item.getType())
    {
    case EINSATZ:
      mCallbacks.onItemSelected(item.getEinsatz(), position);
      break;
    // Raises the number of months to load, asks the activity for a sync, and shows the spinner
    // inside this entry instead of the general one.
    case WEITERE_LADEN:
      // Increment number of months loaded in UserData
      UserData.get(getActivity()).incrementEinsatzMonateLaden();
      // Start sync for more data
      forceDataSync();
      mWeitereLadenInProgress = true;
      showLoadMoreItemProgess(true);
      break;
    default:
      // Any other item type is a programming error and throws.
      throw new IllegalStateException("EinsatzListItem.Type unknown: "
          + item.getType());
    }
  }

  private void showLoadMoreItemProgess(final boolean showProgress)
  {
    final int pos = ((EinsatzListArrayAdapter) getListAdapter())
        .getLoadMoreItemPosition();
    if (pos != ListView.INVALID_POSITION)
    {
      // Converts the adapter position into an index among the visible child views. For example,
      // load-more at position 25 with first visible position 20 gives child 5. If the entry is
      // scrolled off screen, getChildAt returns null and nothing changes.
      final int index = pos - getListView().getFirstVisiblePosition();
      View loadMoreItemView = getListView().getChildAt(index);
      if (loadMoreItemView != null)
      {
        ProgressBar progressBar = (ProgressBar) loadMoreItemView
            .findViewById(R.id.progressBar1);
        TextView loadMoreText = (TextView) loadMoreItemView
            .findViewById(R.id.textLoadMore);
        if (progressBar != null && loadMoreText != null)
        {
          progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
          loadMoreText.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        }
      }
    }
  }

  /**
   * Reloads the list with items from the database in a background task,
   * or once the task that is already running has finished.
   */
  @Override
  public void actionRunListUpdater()
  {
    // Suppresses the general spinner while a load-more is in progress, so that only the progress
    // bar inside the entry shows.
    activateProgressSpinnerOnNextUpdate(!mWeitereLadenInProgress);
    super.actionRunListUpdater();

    // At most one loader runs. A call while one is running starts another load once the running
    // task has finished, so the current filter values are used.
    if (mDataLoaderTask == null)
    {
      Log.d(LOG_TAG, "DEBUG: start async task");
      mDataLoaderTask = new AsyncTaskEinsatzLoader();
      // From API 11 on, plain execute uses a serial executor, so the thread pool keeps this load
      // from queuing behind other AsyncTasks.
      if (Build.VERSION.SDK_INT >= 11) mDataLoaderTask.executeOnExecutor(
          AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      else mDataLoaderTask.execute(new Void[0]);
      Log.d(LOG_TAG, "DEBUG: start async executed");
    }
    else mReloadPending = true;
  }

  /**
   * Identifies which sync type this list follows.
   */
  @Override
  public int getSyncType()
  {
    return UserData.TYPE_EINSATZ_SYNC;
  }

  /**
   * Both sync-related empty situations get list-specific texts; every other situation uses the
   * base class text.
   */
  @Override
  protected String getEmptyText(NoDataSituation type)
  {
    String emptyText;
    switch(type)
    {
      case NO_DATA_BEFORE_SYNC:
          emptyText = getString(R.string.empty_text_einsatz_list_sync_soon);
          break;
      case NO_DATA_AFTER_SYNC:
        emptyText = getString(R.string.empty_text_einsatz_list);
        break;
      default:
        emptyText = super.getEmptyText(type);
    }
    return emptyText;
  }

  @Override
  public void forceDataSync()
  {
    mCallbacks.forceDataSync();
  }

  @Override
  public CharSequence getQueryHint()
  {
    return getString(R.string.search_hint_einsatz);
  }

  public void selectEinsatzItem(int position)
  {
    getListView().setItemChecked(position, true);
  }

  public void selectEinsatzItem(EinsatzModel item)
  {
    EinsatzListArrayAdapter adapter = (EinsatzListArrayAdapter) getListAdapter();
    int pos = adapter.getPosition(item);
    selectEinsatzItem(pos);
  }

  public class AsyncTaskEinsatzLoader extends
      AsyncTask<Void, Void, List<EinsatzModel>>
  {

    private final String LOG_TAG_ASYNC = AsyncTaskEinsatzLoader.class.getName();
    private final EinsatzDataSource sDataSource;

    /**
     * Runs on the caller's thread inside actionRunListUpdater, while getActivity is still
     * available. Each loader builds its own helper and data source.
     */
    public AsyncTaskEinsatzLoader()
    {
      Log.d(LOG_TAG, "DEBUG: asyncTask constructor called");
      HiOrgOrmDbHelper dbHelper = new HiOrgOrmDbHelper(getActivity());
      sDataSource = new EinsatzDataSource(getActivity(), dbHelper);
    }

    @Override
    protected void onPreExecute()
    {
      Log.d(LOG_TAG_ASYNC, "DEBUG: onPreExecute() running on: "
          + Thread.currentThread().getName());
    }

    @Override
    protected List<EinsatzModel> doInBackground(Void... params)
    {
      Log.d(LOG_TAG, "DEBUG: async task doInBackground");
      List<EinsatzModel> einsatzList = null;
      try
      {
        // The filter fields and the search query are read when the task runs, not when it is
        // created. On SQLException the result is null, so the list keeps its contents but the
        // update still finishes.
        einsatzList = sDataSource.queryForAll(mShowCancelledEntries,
            mZeigeVollbesetzte, getSearchQuery());
      }
      catch (final SQLException e)
      {
        Log.e(LOG_TAG, "SQLException", e);
      }
      return einsatzList;
    }

    @Override
    protected void onPostExecute(final List<EinsatzModel> modelList)
    {
      // If the fragment lost its activity or list, the task only clears its reference.
      // onListUpdateFinished is not called, and a pending reload does not start.
      if (getActivity() == null || getListView() == null)
      {
        mDataLoaderTask = null;
        return;
      }
      if (modelList != null)
      {
        // Preserves the scroll position across the refill by recording the first visible position
        // and its pixel offset. For example, position 12 with top -30 is restored through
        // setSelectionFromTop(12, -30).
        final int listIndexBeforeReloading = getListView()
            .getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        final int topOffset = (v == null) ? 0 : v.getTop();
        ((EinsatzListArrayAdapter) getListAdapter()).clear();
        ((EinsatzListArrayAdapter) getListAdapter()).addAll(modelList,
            getSearchQuery());
        ((EinsatzListArrayAdapter) getListAdapter()).notifyDataSetChanged();
        if (listIndexBeforeReloading != ListView.INVALID_POSITION)
        {
          getListView().setSelectionFromTop(listIndexBeforeReloading,
              topOffset);
        }
      }
      // Cleared before the pending check, so the actionRunListUpdater call below starts a new task
      // instead of setting the flag again.
      mDataLoaderTask = null;
      refreshAktuellText(false);
      onListUpdateFinished();
      if (mReloadPending)
      {
        mReloadPending = false;
        actionRunListUpdater();
      }
    }

    @Override
    protected void onCancelled()
    {
      Log.d(LOG_TAG_ASYNC, "onCancelled()");
      // A cancelled load also drops any queued reload.
      mReloadPending = false;
      if (getActivity() != null && getListView() != null)
      {
        onListUpdateFinished();
      }
      mDataLoaderTask = null;
      super.onCancelled();
    }
  }

}

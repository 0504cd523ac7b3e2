/*
 * Lists contacts from the local database, filtered by a group that the user picks in the action
 * bar's list navigation. onAttach requires the host to implement Callbacks, creates the database
 * helper, and starts loadGroupList. That method builds the group entries on a background thread
 * and hands them to setGroupList on the UI thread. onActivityCreated installs the adapter and
 * calls loadListFromDb, which queries ContactDataSource with the selected group's bitmask and the
 * current search text. Choosing a group stores it in mSelectedGroupModel and reloads the list. The
 * selected group, the navigation mode and the title visibility are kept in the saved instance
 * state so they survive recreation.
 */
package com.sellatix.mobile;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellatix.mobile.adapters.ContactArrayAdapter;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.controller.OptionsMenuHandler;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.HiOrgDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Mitglieder, filterable by group
 * through the action bar navigation list.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class MitgliedListFragment extends HiOrgListFragment implements ActionBar.OnNavigationListener, HiOrgMainFragment {
    
    /* UI specific fields */
    // Bundle keys to retain important view state
    private static final String STATE_SELECTED_GROUP_MODEL = "STATE_SELECTED_GROUP_MODEL";
    /**
     * Holds mNavModeList, so setupActionBar can restore list navigation before the group list has
     * been reloaded.
     */
    private static final String STATE_NAVIGATION_MODE_LIST = "STATE_NAVIGATION_MODE_LIST";
    /**
     * Holds mShowTitle, as last computed by onDrawerClosed.
     */
    private static final String STATE_SHOW_TITLE = "STATE_SHOW_TITLE";
    
    private static final String LOG_TAG = MitgliedListFragment.class.getName();
    
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of user item
     * selections.
     */
    public interface Callbacks extends HiOrgListFragment.Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(ContactModel contact, int position);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        
        // No-op, so clicks after detach go nowhere instead of reaching a dead activity.
        @Override
        public void onItemSelected(ContactModel contact, int position) {
        }
        
        // No-op for the same reason; forceDataSync forwards here once the fragment is detached.
        @Override
        public void forceDataSync() {
        }
    };
    
    /* Business specific fields */

    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * Replaced wholesale by the background thread in loadGroupList, in the order "all", then "my
     * groups" if present, then database groups sorted by upper-cased name, then "external" if
     * enabled. onNavigationItemSelected indexes it by the position the navigation adapter reports,
     * and that adapter wraps this same list.
     */
    private ArrayList<GroupMapModel> groupList = null;

    /**
     * Null until a group is restored or loadGroupList picks a default; while null, loadListFromDb
     * queries with bitmask 0.
     */
    private GroupMapModel mSelectedGroupModel = null;
    /**
     * Created in onAttach, which runs before both loadGroupList and loadListFromDb use it.
     */
    private HiOrgOrmDbHelper mDbHelper;

    /* Intern ui model relevant field */
    private ContactArrayAdapter mAdapter;
    private OptionsMenuHandler mOptionsMenuHandler = new OptionsMenuHandler();
    
    /**
     * True while the action bar shows the group drop-down; set by setGroupList and read by
     * setupActionBar and onDrawerClosed.
     */
    private boolean mNavModeList = false;
    private boolean mShowTitle = true;


    /**
     * Intentionally empty; this fragment contributes no menu handling of its own here.
     */
    @Override
    public void showOptionsMenu(boolean show) {
    }
    
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MitgliedListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on first creation, so the defaults declared on the fields stay in effect.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SELECTED_GROUP_MODEL)) {
                mSelectedGroupModel = 
                        (GroupMapModel) savedInstanceState.getSerializable(STATE_SELECTED_GROUP_MODEL);
            }
            if (savedInstanceState.containsKey(STATE_NAVIGATION_MODE_LIST)) {
                mNavModeList = savedInstanceState.getBoolean(STATE_NAVIGATION_MODE_LIST);
            }
            if (savedInstanceState.containsKey(STATE_SHOW_TITLE)) {
                mShowTitle = savedInstanceState.getBoolean(STATE_SHOW_TITLE);
            }
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "on: " + "MitgliedListFragment: onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        
        // Applies the restored navigation mode and title flag right away; the group entries
        // themselves arrive later from loadGroupList.
        setupActionBar();

        /* Set our own List-Adapter */
        mAdapter = new ContactArrayAdapter(getActivity());
        setListAdapter(mAdapter);
        
        // The group list is built asynchronously and may not be ready yet, so this first query can
        // use bitmask 0 or a restored group.
        loadListFromDb();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        
        if (mSelectedGroupModel != null) {
            outState.putSerializable(STATE_SELECTED_GROUP_MODEL, mSelectedGroupModel);
        }
        // Stored as a boxed Boolean; Bundle.getBoolean in onCreate reads it back the same way.
        outState.putSerializable(STATE_NAVIGATION_MODE_LIST, mNavModeList);
        outState.putSerializable(STATE_SHOW_TITLE, mShowTitle);
        super.onSaveInstanceState(outState);
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        // The action bar's themed context exists from API 14 on; older devices fall back to the
        // activity itself.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? 
                    getActivity().getActionBar().getThemedContext() : getActivity();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
        
        // Created here rather than in onActivityCreated because loadGroupList on the next line
        // already needs it.
        mDbHelper = new HiOrgOrmDbHelper(getActivity());
        
        loadGroupList();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
        
        // Leaves the host's action bar in standard mode, so the group drop-down does not stay
        // visible after the fragment is gone.
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    private void setGroupList(ArrayList<GroupMapModel> itemList) {
        boolean listEmpty = false;

        // the list is null -> set nothing
        if (itemList == null) {
            listEmpty = true;
        }
        // the list is empty -> no navigation list
        if (itemList.isEmpty()) {
            // An empty list (no groups and no external entry) gives standard navigation without a
            // drop-down.
            listEmpty = true;
        }
        
        ActionBar actionBar = getActivity().getActionBar();
        
        if (listEmpty) {
            mNavModeList = false;
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            mNavModeList = true;
            // The adapter wraps itemList, which is the same object as groupList, so positions here
            // match the indices used in onNavigationItemSelected.
            ArrayAdapter<GroupMapModel> aAdpt = new ArrayAdapter<GroupMapModel>(
                    getActionBarThemedContextCompat(),
                    android.R.layout.simple_list_item_1,
                    android.R.id.text1, itemList);
            actionBar.setListNavigationCallbacks(aAdpt, this);

            if (mSelectedGroupModel != null) {
                // getPosition compares with equals, so a model restored from the bundle (a
                // different object) is found only if GroupMapModel.equals matches it; otherwise
                // the drop-down keeps its default selection.
                int position = aAdpt.getPosition(mSelectedGroupModel);
                if (position !=  -1) {
                    actionBar.setSelectedNavigationItem(position);
                }
            }
        }
    }
    
    @Override
    public void onDrawerClosed(boolean isTabletMode) {
        
        // show the title in tablet mode or when there is no group navigation list
        mShowTitle = isTabletMode || !mNavModeList;
        setupActionBar();
    }
    
    private void setupActionBar() {

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(mNavModeList ? ActionBar.NAVIGATION_MODE_LIST : ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(mShowTitle);
    }

    
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The position refers to the navigation adapter built over groupList in setGroupList.
        GroupMapModel item = groupList.get(itemPosition);
        mSelectedGroupModel = item;
        loadListFromDb();
        // The selection is handled fully here by storing the group and reloading.
        return false;
    }
    
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Log.i(LOG_TAG, "ITEM clicked: " + id);

        // Reads from the contact adapter because the list position maps directly to a
        // ContactModel.
        ContactModel contact = mAdapter.getItem(position);
        
        mCallbacks.onItemSelected(contact, position);
    }

    @Override
    public void actionRunListUpdater() {
        super.actionRunListUpdater();
        // Reloads from the database after the base class has run its own update handling.
        loadListFromDb();
    }
    
    private void loadGroupList() {
        
        // The activity is captured in a final local because the worker thread needs it after
        // getActivity() may have become null.
        final Activity activity = getActivity();
        if (activity != null) {
        
            Log.i(LOG_TAG, "loadGroupList() called.");
            
            HiOrgAccountManager accountManager = HiOrgAccountManager.get(getActivity());
            Account account = accountManager.getAccount();
            
            final boolean showExt = accountManager.isShowExternList(account);
            // Zero means no "my groups" entry is added below.
            final int meineGruppen = accountManager.getMyGroups(account);
            
            final String user_id = HiOrgAccountManager.getUserId(getActivity(), account);
    
            HiOrgAuthType auth = new HiOrgAuthType(account, getActivity());
            final String org = auth.getAccount();
            
            Dao<GroupMapModel, Long> groupDao = mDbHelper.createGroupMapModelDAO();
            final HiOrgDataSource<GroupMapModel, Long> dataSource = 
                    new HiOrgDataSource<GroupMapModel, Long>(getActivity(), mDbHelper, groupDao);
            
            // Runs the database query off the UI thread; the action bar is only touched later
            // through runOnUiThread.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    
                    groupList = new ArrayList<GroupMapModel>();
                    try {
                        groupList.addAll(dataSource.queryForAll("UPPER(name) ASC"));
                    } catch (SQLException e) {
                        Log.e(LOG_TAG, "SQLException", e);
                    }
                    
                    if (showExt) {
                        groupList.add(new GroupMapModel(-1L, activity.getString(R.string.mitglieder_gruppen_auswahl_externe), org, user_id));
                    }
                    
                    // The "all" entry, and with it any default selection, is added only when at
                    // least one other entry exists.
                    if (!groupList.isEmpty()) {
                        GroupMapModel alleGruppenModel = 
                                new GroupMapModel(0L, activity.getString(R.string.mitglieder_gruppen_auswahl_alle), org, user_id);
                        groupList.add(0, alleGruppenModel);
                        
                        
                        // if meineGruppen == 0 -> nur eine Gruppe
                        // also no meineGruppen entry
                        if (meineGruppen != 0) {
                            GroupMapModel meineGruppenModel = 
                                    new GroupMapModel(meineGruppen, activity.getString(R.string.mitglieder_gruppen_auswahl_meine_gruppen), org, user_id);
                            groupList.add(1, meineGruppenModel);
                            
                            // A group restored from saved state takes precedence over both
                            // defaults.
                            if (mSelectedGroupModel == null) {
                                mSelectedGroupModel = meineGruppenModel;
                            }
                        }
                        if (mSelectedGroupModel == null) {
                            mSelectedGroupModel = alleGruppenModel;
                        }
                    }
                    
                    // setGroupList changes the action bar, so it must run on the UI thread; the
                    // getActivity() check skips it if the fragment was detached in the meantime.
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                setGroupList(groupList);
                            }
                        }
                    });
                }
            }).start();
        }
    }
    
    private void loadListFromDb() {
        Log.i(LOG_TAG, "loadListFromDb() called.");
        final ContactDataSource contactSource = new ContactDataSource(getActivity(), mDbHelper);
        
        // Called from the UI thread, runOnUiThread runs the block at once, so the query executes
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                List<ContactModel> modelsFromDb = null;
                try {
                    // Zero is used when no group has been chosen yet.
                    long bitmask = 0;
                    if (mSelectedGroupModel != null) {
                        bitmask = mSelectedGroupModel.getBitmask();
                    }
                    modelsFromDb = contactSource.queryForGroup(bitmask, getSearchQuery());
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "SQLException", e);
                }
                
                // If the query failed, the adapter keeps its previous rows, but
                // onListUpdateFinished is still called.
                if (modelsFromDb != null) {
                    mAdapter.clear();
                    mAdapter.addAll(modelsFromDb, getSearchQuery());
                }
                onListUpdateFinished();
            }
        });
    }
    
    @Override
    protected void onListUpdateFinished() {
        // Refreshes the status text before the base class finishes its own update handling.
        refreshAktuellText(false);
        super.onListUpdateFinished();
    }
    
    @Override
    public int getSyncType() {
        return 2;
    }
    
    @Override
    protected String getEmptyText(NoDataSituation type) {
        String retval;
        // Situations other than these two fall back to the base class text.
        switch (type) {
            case NO_DATA_AFTER_SYNC:
                retval = getString(R.string.empty_text_mitglied_list);
                break;
            case NO_DATA_BEFORE_SYNC:
                retval = getString(R.string.empty_text_mitglied_list_sync_soon);
                break;
            default:
                retval = super.getEmptyText(type);
        }
        
        return retval;
    }

    @Override
    public void forceDataSync() {
        // Forwards to the host activity, or to the no-op dummy once the fragment is detached.
        mCallbacks.forceDataSync();
    }
    
    @Override
    public CharSequence getQueryHint() {
        // Supplies the hint text that the base class shows in the search field.
        return getString(R.string.search_hint_mitglieder);
    }
    
}

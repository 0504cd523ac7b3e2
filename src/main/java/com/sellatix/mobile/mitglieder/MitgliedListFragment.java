package com.sellatix.mobile.mitglieder;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.sellatix.mobile.HiOrgListFragment;
import com.sellatix.mobile.HiOrgMainFragment;
import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.ActionBarColoredArrayAdapter;
import com.sellatix.mobile.adapters.ContactArrayAdapter;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.controller.OptionsMenuHandler;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.storage.queries.QueryGruppen;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of Mitglieds.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class MitgliedListFragment extends HiOrgListFragment implements ActionBar.OnNavigationListener,
		HiOrgMainFragment {
	
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * selected group
	 */
	private static final String STATE_SELECTED_GROUP_MODEL = "STATE_SELECTED_GROUP_MODEL";
	/**
	 * Key for whether the action bar was in list navigation mode, so the group dropdown is
	 * restored.
	 */
	private static final String STATE_NAVIGATION_MODE_LIST = "STATE_NAVIGATION_MODE_LIST";
	private static final String STATE_SHOW_TITLE = "STATE_SHOW_TITLE";
	
	// Member
	private static final String LOG_TAG = MitgliedListFragment.class
			.getName();
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(ContactModel contact, int position) {
		}
		@Override
		public void forceDataSync() {
		}
	};

	// Daten
	private HiOrgOrmDbHelper mDbHelper;

	// List Behandlung
	private Callbacks mCallbacks = sDummyCallbacks;
	private ArrayList<GroupMapModel> groupList = null;
	private GroupMapModel mSelectedGroupModel = null;
	private OptionsMenuHandler mOptionsMenuHandler = new OptionsMenuHandler();
	
	private ContactArrayAdapter mAdapter;

	private boolean mNavModeList = false; // NavigationMode ist Liste (sonst Standard)
	private boolean mShowTitle = true;    // Title der Customview angezeigt
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks extends HiOrgListFragment.Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(ContactModel contact, int position);
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public MitgliedListFragment() {
	}

	@Override
	public void showOptionsMenu(boolean show) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each key is optional; a missing key keeps the field default (no group, standard mode,
		// title shown).
		if (savedInstanceState != null) {
			
			if (savedInstanceState.containsKey(STATE_SELECTED_GROUP_MODEL)) {
				mSelectedGroupModel = (GroupMapModel) savedInstanceState.getSerializable(STATE_SELECTED_GROUP_MODEL);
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
		Log.d(LOG_TAG, "on: MitgliedListFragment: onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// Applies the restored navigation mode and title visibility before the group list is
		// reloaded.
		setupActionBar();
		
		// Neue Daten Mitglied holen von der DB und anzeigen
		mAdapter = new ContactArrayAdapter(getActivity());
		setListAdapter( mAdapter );

		loadListFromDb();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mSelectedGroupModel != null) {
			outState.putSerializable(STATE_SELECTED_GROUP_MODEL, mSelectedGroupModel);
		}
		// Stored as boxed Booleans via putSerializable; onCreate reads them back with getBoolean.
		outState.putSerializable(STATE_NAVIGATION_MODE_LIST, mNavModeList);
		outState.putSerializable(STATE_SHOW_TITLE, mShowTitle);
		super.onSaveInstanceState(outState);
	}
	
	// Wird benötigt um auf dem Ereignis im NavMode reagieren zu können
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
	    // ActionBar.getThemedContext exists from API 14; older devices use the activity context
	    // for the dropdown.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        return getActivity().getActionBar().getThemedContext();
	    } else {
	        return getActivity();
	    }
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		// The database helper must exist before loadListFromDb, which runs from onActivityCreated
		// and later from navigation events.
		mCallbacks = (Callbacks) activity;
		mDbHelper = new HiOrgOrmDbHelper( getActivity() );
		loadGroupList();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
		
		// Navigation Liste entfernen
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}
	
	/**
	 * Switches the action bar to a group dropdown when groups exist, otherwise to standard mode,
	 * and re-selects the current group if it is among the items.
	 */
	private void setGroupList( ArrayList<GroupMapModel> itemList ) {
		// Title: is List Empty or one Title?
		boolean listEmpty = false;
		if( itemList == null ) {
			listEmpty = true;
		}
		if( itemList.isEmpty() ) {
			listEmpty = true;
		}
		
		// The worker thread may deliver the list after the fragment was detached; the action bar
		// is touched only while attached.
		if( isAdded() ) {
			
			ActionBar actionBar = getActivity().getActionBar();
			if( listEmpty ) {
				// Wenn keine Gruppe in den Daten, dann Modus Standard
				mNavModeList = false;
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			} else {
				// Gruppe der Liste
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				mNavModeList = true;
				// Set up the state list action item, and specify the  callback that 
				// will be invoked when the user selects an item in the drop-down list.
				ActionBarColoredArrayAdapter<GroupMapModel> aAdpt = new ActionBarColoredArrayAdapter<GroupMapModel>(
						getActionBarThemedContextCompat(),
						android.R.layout.simple_list_item_1, android.R.id.text1,
						itemList);
				actionBar.setListNavigationCallbacks(aAdpt,
						this);
	
				// Selected Group in Title vorhanden?
				if (mSelectedGroupModel != null) {
					int position = aAdpt.getPosition(mSelectedGroupModel);
					// -1 means the selected group is not among the items; the dropdown then keeps
					// its default selection.
					if (position != -1) {
						actionBar.setSelectedNavigationItem(position);
					}
				}
			}
		}
	}
	
	@Override
	public void onDrawerClosed( boolean isTabletMode ) {
		// On tablets the title always stays visible; on phones it is hidden while the group
		// dropdown occupies the action bar.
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
		// itemPosition indexes groupList directly, because the same list object was handed to the
		// dropdown adapter.
		GroupMapModel item = groupList.get(itemPosition);
		mSelectedGroupModel = item;
		loadListFromDb();
		// false = Don't filter duplicate navigation events
		return false;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		Log.i(LOG_TAG, "ITEM clicked: " + id);
		ContactModel contact = mAdapter.getItem(position);
		mCallbacks.onItemSelected(contact, position);
	}
	
	@Override
	public void actionRunListUpdater() {
		super.actionRunListUpdater();
		loadListFromDb();
	}
	
	/**
	 * Group list is built on a worker thread and applied to the action bar on the UI thread;
	 * nothing happens without an activity.
	 */
	private void loadGroupList() {
		// Variablen 
		final Activity activity = getActivity();
		if( activity != null ) {
			Log.i(LOG_TAG, "loadGroupList() called.");
	
			// User settings are read on the calling thread into finals, so the worker only uses
			// these copies.
			final boolean show_externe = UserData.get(getActivity()).isShowExternList();
			final int meineGruppen = UserData.get(getActivity()).getMyGroups();
			final String user_id = UserData.get(getActivity()).getUserId();
			HiOrgAuthType auth = new HiOrgAuthType(UserData.get(getActivity()).getAccount(), getActivity());
			final String org = auth.getOrga();
			
			final QueryGruppen queryGruppen = new QueryGruppen(getActivity());
			new Thread(
				new Runnable() {
					public void run() {
						
						groupList = new ArrayList<GroupMapModel>();
						
						// Gruppenliste holen
						try {
							groupList.addAll(queryGruppen.queryGruppenListe());
						} catch (SQLException e) {
							Log.e(LOG_TAG, "SQLException", e);
						}
						
						// Externe Gruppe hinzufuegen, falls erlaubt
						if( show_externe ) {
							// Appended after the database groups, so it ends up last in the
							// dropdown.
							GroupMapModel externeGruppenModel = new GroupMapModel(-1, activity.getString(R.string.mitglieder_gruppen_auswahl_externe), org, user_id);
							groupList.add(externeGruppenModel);
						}

						// Groups available?
						if( !groupList.isEmpty() ) {
							// Alle Gruppe hinzusetzen
							GroupMapModel alleGruppenModel = new GroupMapModel(0, activity.getString(R.string.mitglieder_gruppen_auswahl_alle), org, user_id);
							// Only added when other groups exist. Resulting order with groups A
							// and B, externals allowed and own groups set: Alle, Meine Gruppen, A,
							// B, Externe.
							groupList.add(0, alleGruppenModel);
							
							// 0 ist True für alle Personen, dann nicht "Meine Gruppen" anzeigen
							if( meineGruppen != 0 ) {
								// Meine Gruppen hinzusetzen
								GroupMapModel meineGruppenModel = new GroupMapModel(meineGruppen, activity.getString(R.string.mitglieder_gruppen_auswahl_meine_gruppen), org, user_id);
								groupList.add(1, meineGruppenModel);
								
								// Seleced Gruppe ungelesen, dann auf meine Gruppen setzen
								if( mSelectedGroupModel == null ) {
									// Only when no group is selected yet; an existing selection is
									// kept.
									mSelectedGroupModel = meineGruppenModel;
								}
							}
							
							// Immer noch nicht gesetzt? -> Alle Gruppen
							if( mSelectedGroupModel == null ) {
								mSelectedGroupModel = alleGruppenModel;
							}
						}

						// Remember Changes in UI Thread
						activity.runOnUiThread(new Runnable() {
							public void run() {
								setGroupList(groupList);
							}
						});
					}
				}
			).start();
		}
	}
	
	private void loadListFromDb() {
		// Variablen
		Log.i(LOG_TAG, "loadListFromDb() called.");
		final ContactDataSource contactSource = new ContactDataSource(getActivity(), mDbHelper );
		// Run on UI Thread, so the Gui will wait till all Data is read to update at once
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				List<ContactModel> list = null;
				try {
					// Without a selected group the query runs with bitmask 0.
					long bitmask=0;
					if( mSelectedGroupModel != null ) {
						bitmask = mSelectedGroupModel.getBitmask();
					}
					list = contactSource.queryForGroup(bitmask, getSearchQuery());
				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				}
	
				// On a query failure the adapter keeps its previous rows, but completion is still
				// signalled below.
				if( list != null ) {
					mAdapter.clear();
					mAdapter.addAll(list, getSearchQuery());
				}
				
				// Signal to the view, that the update was finished
				onListUpdateFinished();
			}
		});
	}

	@Override
	protected void onListUpdateFinished() {
	    // Aktuell-Text aktualisieren
	    refreshAktuellText(false);
	    // Parent Methode aufrufen
		super.onListUpdateFinished();		
	}

	@Override
	public int getSyncType() {
		return UserData.TYPE_CONTACT_SYNC;
	}
	@Override
	protected String getEmptyText( NoDataSituation type ) {
		// Situations other than these two fall back to the parent's empty text.
		String outString;
		switch( type ) {
		case NO_DATA_BEFORE_SYNC:
			outString = getString(R.string.empty_text_mitglied_list_sync_soon);
			break;
		case NO_DATA_AFTER_SYNC:
			outString = getString(R.string.empty_text_mitglied_list);
			break;
		default:
			outString = super.getEmptyText(type);
		}
		return outString;
	}
	
	@Override
	public void forceDataSync() {
		// Forwarded to the hosting activity; after detach the dummy callbacks make this a no-op.
		mCallbacks.forceDataSync();
	}

	@Override
	public CharSequence getQueryHint() {
		return getString(R.string.search_hint_mitglieder);
	}
}

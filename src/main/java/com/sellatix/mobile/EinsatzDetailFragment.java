/*
 * Shows the detail screen for one EinsatzModel as a list and lets the user send a Meldung
 * (register, cancel, decline or withdraw) for it. onCreate reads the item and flags from the
 * arguments and saved state. onActivityCreated builds the adapter, fills it with the already known
 * infos, then finds or creates a loader fragment under a fixed tag and makes this fragment its
 * target. The loader reports back through onStartRefresh, onDisplayData, onFinishRefresh and
 * onError, which update mItemDetails, the list, the spinner and the "last update" text. List
 * clicks are dispatched by the entry's tag to click handlers or to the hosting activity's
 * Callbacks, which onAttach requires. commitMeldung starts the inner EinsatzMeldungTask, which
 * shares mItem, mItemDetails and mAdapter with the fragment, posts the Meldung, stores the new
 * status and rebuilds the list when it finishes.
 */
package com.sellatix.mobile;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.MeldungDialogCallback.Action;
import com.sellatix.mobile.adapters.EinsatzDetailMultiViewAdapter;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.controller.OptionsMenuHandler;
import com.sellatix.mobile.controller.einsatzdetailloader.EinsatzDetailLoaderCallback;
import com.sellatix.mobile.controller.einsatzdetailloader.EinsatzDetailLoaderFragment;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.types.EinsatzTyp;
import com.sellatix.mobile.data.types.HelferMeldungTyp;
import com.sellatix.mobile.detailui.CalendarOnClickHandler;
import com.sellatix.mobile.detailui.EMailOnClickHandler;
import com.sellatix.mobile.detailui.LocationOnClickHandler;
import com.sellatix.mobile.detailui.MeldungOnClickHandler;
import com.sellatix.mobile.detailui.OnClickHandler;
import com.sellatix.mobile.detailui.TelNumberOnClickHandler;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.exceptions.DevelopingErrorException;
import com.sellatix.mobile.onlineactivity.Downloader;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.storage.HelferMeldungRefDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.tools.DataTools;
import com.sellatix.mobile.ui.detaillist.CustomViewListItem;
import com.sellatix.mobile.ui.detaillist.EinsatzDetailListItem.EinsatzDetailTag;
import com.sellatix.mobile.ui.detaillist.MeldeButtonEintrag;
import com.sellatix.mobile.ui.detaillist.PersonalEintrag;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A fragment representing a single EinsatzModel detail screen.
 */
public class EinsatzDetailFragment extends Fragment implements HiOrgMainFragment, EinsatzDetailLoaderCallback, OnItemClickListener {
	private final static String LOG_TAG = EinsatzDetailFragment.class.getName();

	/**
	 * Der Fragment-Parameter, welcher den Model-Item-Namen spezifiziert im
	 * Values Set der Argumente.
	 */
	public static final String ARG_ITEM = "item";
	/**
	 * Argument flag: when true, an already existing loader fragment is replaced by a new one for
	 * this item. onCreate consumes it once by writing false back into the arguments.
	 */
	public static final String ARG_CREATE_NEW_LOADER = "ARG_CREATE_NEW_LOADER";
	
	/**
	 * Keys for onSaveInstanceState; onCreate restores each value only if its key is present.
	 */
	private static final String STATE_AKTUELL_TEXT = "STATE_AKTUELL_TEXT";
	private static final String STATE_RUECKMELD_SHOWN = "STATE_RUECKMELD_SHOWN";
	private static final String STATE_SPINNER_ITEM_VISIBLE = "STATE_SPINNER_ITEM_VISIBLE";
	private static final String STATE_TEXT_LONG_DURATION_VISIBLE = "STATE_TEXT_LONG_DURATION_VISIBLE";
	
	/**
	 * The loader fragment is looked up and removed only by this tag, so at most one instance is
	 * found per fragment manager.
	 */
	private static final String TAG_EINSATZ_DETAIL_LOADER_FRAGMENT = "TAG_EINSATZ_DETAIL_LOADER_FRAGMENT";
	
	/**
	 * The EinsatzModel content this fragment is presenting.
	 */
	protected EinsatzModel mItem;
	/**
	 * Stays null until the loader delivers data; click handlers and addEinsatzDetails depend on it
	 * being set.
	 */
	protected EinsatzDetailModel mItemDetails;
	
	/**
	 * Kept so that initViewRefs can put the last shown text back after the view is recreated.
	 */
	protected String mAktuellText;
	
	private EinsatzDetailMultiViewAdapter	mAdapter;
	private ListView						mListView;
	private TextView						mTextViewAktuell;
	private HiOrgOrmDbHelper				mDbHelper;
	private Callbacks						mCallbacks						= null;
	/**
	 * Set by showRueckmeldungFragment and saved in state, so requestRueckmeldung opens the dialog
	 * automatically only once, even across recreation.
	 */
	private boolean							mRueckmeldDialogShown			= false;
	/**
	 * Set through onRueckmeldungShowing and read in onCreateOptionsMenu to hide the Rückmeldung
	 * menu item while that view is on screen.
	 */
	private boolean							mHideRueckmeldMenuIcon;
	private Menu 							mOptionsMenu;	
	private OptionsMenuHandler 				mOptionsMenuHandler				= new OptionsMenuHandler();
	private EinsatzDetailLoaderFragment		mEinsatzDetailLoader			= null;
	/**
	 * Whether the personnel list is shown. It decides what addEinsatzDetails adds and whether
	 * finished refreshes push new data to the activity.
	 */
	private boolean							mPersonalVisible;
	/**
	 * Set when the personnel entry is tapped while personnel data is still loading.
	 * onFinishRefresh opens the list and clears the flag.
	 */
	private boolean							mWaitingForPersonalToOpen		= false;
	/**
	 * Mirror of the adapter's spinner and long-duration text state. Saved in state so that
	 * addEinsatzInfos can restore both after recreation.
	 */
	private boolean 						mSpinnerItemVisible				= false;
	private boolean 						mTextLongDurationVisible		= false;
	private boolean 						mCreateNewDetailLoader 			= false;
	
	/**
	 * Non-null while a Meldung is running. commitMeldung refuses to start a second one, and
	 * onPostExecute clears it.
	 */
	private EinsatzMeldungTask				mAsyncEinsatzMeldungTask 		= null;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public EinsatzDetailFragment() {}

	/**
	 * The value -1 makes setLastUpdateText show the "pending" text instead of a time.
	 */
	@Override
	public void onStartRefresh() {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.startRefresh() called. #####");
		setLastUpdateText(-1);
		addSpinnerItem(true);
	}
	
	@Override
	public void onFinishRefresh(EinsatzDetailModel data) {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.onFinishRefresh() called. #####");
		if (mItemDetails != null) {
		}
		// A null result keeps the previously shown details; only the update text and spinners are
		// refreshed.
		if (data != null) {
			mItemDetails = data;
			mItemDetails.setEinsatzModel(mItem);
		}
		
		setLastUpdateText(data);
		
		// findItemByTag throws IndexOutOfBoundsException when no personnel entry is in the list;
		// that case is only logged.
		try {
			((PersonalEintrag) mAdapter.findItemByTag(EinsatzDetailTag.PERSONAL_ANZEIGEN)).setSpinning(false);
			mAdapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			Log.e(LOG_TAG, "Personaleintrag wurde nicht gefunden", e);
		}
	
		// Completes a personnel request deferred by onItemClick while the loader was still busy.
		if (mWaitingForPersonalToOpen) {
			showPersonal(getActivity());
			mWaitingForPersonalToOpen = false;
		}
		
		if (mPersonalVisible && mCallbacks != null) {
			mCallbacks.updatePersonalList(mItemDetails);
		}
		
		addSpinnerItem(false);
	}
	
	@Override
	public void onError(ErrorType type) {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.onError() called. #####");
		// Every ErrorType needs a case; any unlisted value reaches default and throws.
		switch (type) {
			case CREDENTAIL_ERROR:
				Toast.makeText(getActivity(), getString(R.string.failure_msg, getString(R.string.notification_sync_error_text)), Toast.LENGTH_SHORT).show();
				if (mCallbacks != null) {
					mCallbacks.onCredentailError();
				}
				break;
			case NETWORK_ERROR:
				// The offline message is shown only if nothing is cached. Its click listener, set
				// in onActivityCreated, hides the message again and calls refresh.
				if (!mEinsatzDetailLoader.detailsAvailable()) {
					mAdapter.showOfflineMsg(true);
					addSpinnerItem(false);
				}
				// detail-data will not be loaded without network connection
				Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
				break;
			case UNEXPECTED_LONG_DURATION:
				showTextViewLongDuration();
				break;
			case UNKNOWN_ERROR:
				Toast.makeText(getActivity(), R.string.failure, Toast.LENGTH_SHORT).show();
				break;
			default:
				throw new IllegalArgumentException("Callback-Method onError: ErrorType unknown: " + type);
		}
	}

	@Override
	public void onDisplayData(EinsatzDetailModel data) {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.onDisplayData() called. #####");
		// Assumes data is non-null; the list is rebuilt from scratch and, in tablet mode, the side
		// personnel list is fed the same data.
		mItemDetails = data;
		mItemDetails.setEinsatzModel(mItem);
		
		refreshDetailListView();
		if (mCallbacks != null && mCallbacks.isTabletMode()) {
			mCallbacks.updatePersonalList(mItemDetails);
		}
	}
	
	@Override
	public void onRemoveFromActivity() {
		// Removes the loader fragment found by tag. commitAllowingStateLoss avoids the exception a
		// plain commit throws after the state was saved.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment frag = fm.findFragmentByTag(TAG_EINSATZ_DETAIL_LOADER_FRAGMENT);
		fm.beginTransaction().remove(frag).commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(LOG_TAG, "##### EinsatzDetailFragment onCreate() called. #####");
		
		// Each value is read only when its key exists, so the field initialisers stay the defaults
		// otherwise.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_RUECKMELD_SHOWN)) {
				mRueckmeldDialogShown = savedInstanceState.getBoolean(STATE_RUECKMELD_SHOWN);
			}
			if (savedInstanceState.containsKey(STATE_AKTUELL_TEXT)) {
				mAktuellText = savedInstanceState.getString(STATE_AKTUELL_TEXT);
			}
			if (savedInstanceState.containsKey(STATE_SPINNER_ITEM_VISIBLE)) {
				mSpinnerItemVisible = savedInstanceState.getBoolean(STATE_SPINNER_ITEM_VISIBLE);
			}
			if (savedInstanceState.containsKey(STATE_TEXT_LONG_DURATION_VISIBLE)) {
				mTextLongDurationVisible = savedInstanceState.getBoolean(STATE_TEXT_LONG_DURATION_VISIBLE);
			}
		}
		
		mDbHelper = new HiOrgOrmDbHelper(getActivity());

		// The item is expected in the arguments; later code such as onCreateView uses mItem
		// without a null check.
		if (getArguments().containsKey(ARG_ITEM)) {
			mItem = (EinsatzModel) getArguments().getSerializable(ARG_ITEM);
		}

		if (getArguments().containsKey(ARG_CREATE_NEW_LOADER)) {
			mCreateNewDetailLoader = getArguments().getBoolean(ARG_CREATE_NEW_LOADER);
			// Arguments survive recreation, so writing false back keeps a rotation from replacing
			// the loader a second time.
			getArguments().putBoolean(ARG_CREATE_NEW_LOADER, false);
		}
		
		// Shows the idle state. mCallbacks is already set here because onAttach runs before
		// onCreate.
		showProgressInActionBar(false);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_einsatz_detail, container, false);

		initViewRefs(rootView);
		
		ActionBar actionBar = getActivity().getActionBar();
		// The title is set only in phone mode, where this fragment fills the screen.
		if (!mCallbacks.isTabletMode()) {
			String title = mItem.getTyp().toLongString();
			actionBar.setTitle(title);
		}
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG, "OnActivityCreated(...) called.");
		
		showOptionsMenu(true);
		
		// The listener handles the adapter's offline entry: it hides the message and asks the
		// loader to fetch again.
		mAdapter = new EinsatzDetailMultiViewAdapter(getActivity(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.showOfflineMsg(false);
				mEinsatzDetailLoader.refresh();
			}
		});
		
		mListView.setAdapter(mAdapter);
		
		// Fills the list from mItem alone, so basic infos appear before any detail data arrives.
		addEinsatzInfos();
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
		mEinsatzDetailLoader = (EinsatzDetailLoaderFragment) fm.findFragmentByTag(TAG_EINSATZ_DETAIL_LOADER_FRAGMENT);

		// A loader left over from a previously shown item is removed so that the branch below
		// creates a fresh one for mItem.
		if (mEinsatzDetailLoader != null && mCreateNewDetailLoader) { // new Einsatz-Detail-Loader
			mCreateNewDetailLoader = false;
			Log.d(LOG_TAG, "##### Neuer Einsatz -> entferne alten EinsatzDetailLoader #####");
			mEinsatzDetailLoader = null;
			fm.beginTransaction()
			.remove(fm.findFragmentByTag(TAG_EINSATZ_DETAIL_LOADER_FRAGMENT))
			.commitAllowingStateLoss();
		}
		
		// A new loader receives mItem as its argument; an existing one, for example after
		// rotation, is restarted instead.
		if (mEinsatzDetailLoader == null) { // new DetailLoaderFragment
			mEinsatzDetailLoader = new EinsatzDetailLoaderFragment();
			Bundle args = new Bundle();
			args.putSerializable("ARG_EINSATZ_MODEL", mItem);
			mEinsatzDetailLoader.setArguments(args);
			
			fm.beginTransaction()
				.add(mEinsatzDetailLoader, TAG_EINSATZ_DETAIL_LOADER_FRAGMENT)
				.commitAllowingStateLoss();
		} else { // DetailLoaderFragment exists
			mEinsatzDetailLoader.start();
		}
		// Set in both branches, so the loader's target is this instance even when the loader
		// outlived an earlier one.
		mEinsatzDetailLoader.setTargetFragment(this, 0);
		
		// Opens the Rückmeldung view at most once, and only if the item asks for it.
		requestRueckmeldung(); // Rückmeldeschleife nutzen, falls sinnvoll!
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These four values are the only fragment state restored by onCreate; list contents are
		// rebuilt from the loader.
		outState.putBoolean(STATE_RUECKMELD_SHOWN, mRueckmeldDialogShown);
		outState.putString(STATE_AKTUELL_TEXT, mAktuellText);
		outState.putBoolean(STATE_SPINNER_ITEM_VISIBLE, mSpinnerItemVisible);
		outState.putBoolean(STATE_TEXT_LONG_DURATION_VISIBLE, mTextLongDurationVisible);
		super.onSaveInstanceState(outState);
	}
	
	public void onRueckmeldungShowing(boolean showing) {
		// invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which reads the
		// new flag.
		mHideRueckmeldMenuIcon = showing;
		getActivity().invalidateOptionsMenu();
	}
	
	public void onPersonallistShowing(boolean showing) {
		// The detail items depend on mPersonalVisible, so the list is rebuilt.
		mPersonalVisible = showing;
		refreshDetailListView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Entries without a tag are only logged. Each tag either builds an OnClickHandler that
		// runs at the end, or handles the click itself and returns.
		CustomViewListItem		item 	= (CustomViewListItem) parent.getAdapter().getItem(position);
		EinsatzDetailTag		tag 	= (EinsatzDetailTag) item.getTag();
		OnClickHandler			handler = null;
		
		if (tag == null) {
			Log.i(LOG_TAG, "Listeneintrag hat keinen Tag, folglich kann auch kein onClick-Event ausgef\u00fchrt werden.");
		} else {
			switch (tag) {
				case DATUM:
					// The calendar handler works on mItemDetails, so the click is ignored until
					// details were loaded.
					if (mItemDetails == null) {
						Log.i(LOG_TAG, "Detail-Daten null, es kann (noch) kein Kalender-Eintrag gespeichert werden.");					
						return;
					}
					handler = new CalendarOnClickHandler();
					break;
				case VERANSTALTUNGSORT:
					handler = new LocationOnClickHandler(mItemDetails.getVeran_ort());
					break;
				case VERANSTALTER_TEL:
					handler = new TelNumberOnClickHandler(mItemDetails.getAbs_tel().getNummerAnruf());
					break;
				case VERANSTALTER_EMAIL:
					handler = new EMailOnClickHandler(mItemDetails.getAbs_email());
					break;
				case VERANSTALTER_ADRESSE:
					handler = new LocationOnClickHandler(mItemDetails.getAbsAdresseKomplett().toString());
					break;
				// The handler's action depends on the helper's current status and on whether the
				// item is of type TERMIN.
				case MELDUNG: 
					handler = new MeldungOnClickHandler(
							mItem.getDate().getStart(), 
							mItem.getDate().getEnd(), 
							mItem.getStatus_helfer().getAction(mItem.getTyp().equals(EinsatzTyp.TERMIN)));
					break;
				case RUECKMELDUNG:
					showRueckmeldungFragment();
					return;
				case PERSONAL_ANZEIGEN:
					// Opens at once if the list is already visible or no personnel load is
					// running. Otherwise the entry spins until onFinishRefresh opens the list.
					if (mPersonalVisible || !mEinsatzDetailLoader.isPersonalLoaderInProgress()) {
						showPersonal(getActivity());
					} else {
						((PersonalEintrag)item).setSpinning(true);
						mAdapter.notifyDataSetChanged();
						mWaitingForPersonalToOpen = true;
					}
					return;
				case EINSATZLEITER:
					// Handled directly through the activity; handler stays null, so nothing runs
					// after the switch.
					mCallbacks.openMitgliedActivity(mItemDetails.getEinsatzleiterUid());
					break;
				default:
					break;
			}
			
			if (handler != null ) {
				handler.onClick(getActivity(), parent, view, position, id, mItemDetails);
			}
		}
	}


	/**
	 * Zeigt den Rückmelde-Dialog, falls er noch nicht gezeigt wurde und das Item eine Rückmeldung anfordert.
	 */
	private void requestRueckmeldung() {
		if (!mRueckmeldDialogShown) {
			if (mItem.requestRueckmeldung()) {
				showRueckmeldungFragment();				
			}
		}
	}

	private void showRueckmeldungFragment() {		
		// Marked before showing so that requestRueckmeldung does not open the view again.
		mRueckmeldDialogShown = true;
		mCallbacks.showRueckmeldFragment(mItem);
	}
	
	public void refreshDetailListView() {
		// Both flags are cleared before addEinsatzInfos, so the rebuilt list gets no spinner or
		// long-duration text back.
		mSpinnerItemVisible = false;
		mTextLongDurationVisible = false;
		mAdapter.clear();
		addEinsatzInfos();
		addEinsatzDetails();
		mAdapter.notifyDataSetChanged();
	}

	private void addEinsatzInfos() {
		if (mCallbacks != null) {
			Log.i(LOG_TAG, "Add the known information to the list view.");
			mAdapter.addAll(mItem.getListViewItems(mCallbacks.isTabletMode()));
			// After recreation the restored flags bring back the spinner, and with it the
			// long-duration text, in this order.
			if (mSpinnerItemVisible) {
				addSpinnerItem(true);
				if (mTextLongDurationVisible) {
					Log.d(LOG_TAG, "zeige TextViewLongDuration");
					showTextViewLongDuration();
				}
			}
		}
	}

	private void addEinsatzDetails() {
		if (mCallbacks != null) {
			// Requires mItemDetails to be set; all shown callers first check it or have just
			// assigned it.
			mAdapter.addAll(mItemDetails.getListViewItems(mPersonalVisible));
		}
	}

	private void showPersonal(Activity activity) {
		// Only this activity type can show the personnel list; under any other host the call does
		// nothing.
		if (activity instanceof HiOrgEinsatzDetailFragmentActivity) {
			((HiOrgEinsatzDetailFragmentActivity) activity).showPersonal(mItemDetails);
		}
	}
	
	private void initViewRefs(View rootView) {
		// create resource-references
		mListView = (ListView) rootView.findViewById(R.id.einsatz_detail_list);
		mTextViewAktuell = (TextView) rootView.findViewById(R.id.textViewAktuell);
		// Restores the text saved in state before the first loader callback arrives.
		if (mAktuellText != null) {
			mTextViewAktuell.setText(mAktuellText);	
		}
		
		// add listener to the textview
		mTextViewAktuell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the "last update" text starts a new fetch.
				mEinsatzDetailLoader.refresh();
			}
		});

		// add the listener to the listview
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;
				CustomViewListItem		item 	= (CustomViewListItem) parent.getAdapter().getItem(position);
				// Disabled entries are only logged and return false, so the long click is not
				// consumed.
				if (!item.isEnabled()) {
					Log.e(LOG_TAG, "***** ITEM is not clickable! *****");
				} else if (!(view instanceof TextView) || ! ((TextView) view).isTextSelectable()) {
					ClipboardManager clipMan = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Note", item.toString());
					clipMan.setPrimaryClip(clip);

					Toast.makeText(getActivity(), R.string.text_to_clipboard, Toast.LENGTH_SHORT).show();
					result = true;
				}
				return result;
			}
		});
	}
	
	private void addSpinnerItem(boolean add) {
		// The flag mirrors the adapter so that the state can be saved and restored.
		mAdapter.showLadeSpinnerItem(add);
		mSpinnerItemVisible = add;
	}
	
	private void showTextViewLongDuration() {
		mAdapter.showLongDurationText();
		mTextLongDurationVisible = true;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(LOG_TAG, "Attach UIFragment to Activity");
		super.onAttach(activity);
		// Fails fast if the host does not implement Callbacks, so later casts and calls have a
		// target.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		Log.d(LOG_TAG, "Detach UIFragment from Activity");
		super.onDetach();

		// Cleared so that code running after detach can find out through the null checks that no
		// host is present.
		mCallbacks = null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.einsatz_detail, menu);
		
		MenuItem rueckmeldMenuItem = menu.findItem(R.id.rueckmeldItem);
		// Visible only if the item offers the button and the Rückmeldung view is not already on
		// screen.
		rueckmeldMenuItem.setVisible(mItem.showRueckmeldButton() && ! mHideRueckmeldMenuIcon);
		
		MenuItem refreshItem = menu.findItem(R.id.refreshEinsatzDetails);
		// Shown only in phone mode; in tablet mode showProgressInActionBar reports progress
		// through the activity.
		refreshItem.setVisible(! mCallbacks.isTabletMode());
		
		// The handler collects these items so that showOptionsMenu can switch them together.
		mOptionsMenuHandler.addMenuItem(rueckmeldMenuItem, refreshItem);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean	result = true;
		
		switch (item.getItemId()) {
			case R.id.rueckmeldItem:
				showRueckmeldungFragment();
				break;
			case R.id.refreshEinsatzDetails:
				mEinsatzDetailLoader.refresh();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
	
	@Override
	public void showOptionsMenu(boolean show) {
		mOptionsMenuHandler.toogleViewAll(show);
	}
	
	@Override
	public void onDrawerClosed(boolean isTabletMode) {} // Nothing to do!
	
	private void showProgressInActionBar(boolean refreshing) {
		if (refreshing) {
			// The value -1 makes the update text show "pending".
			setLastUpdateText(-1);
		}
		
		if (mCallbacks != null) {
			// Tablet mode lets the activity show progress; phone mode swaps the refresh item's
			// view instead.
			if (mCallbacks.isTabletMode()) {
				mCallbacks.showProgressInActionBar(refreshing);
			} else {
				setRefreshActionButtonState(refreshing);
			}
		}
	}
	
	private void setRefreshActionButtonState(boolean refreshing) {
		if (mOptionsMenu != null) {
			final MenuItem refreshItem = mOptionsMenu.findItem(R.id.refreshEinsatzDetails);
			if (refreshItem != null) {
				// The item stays visible in both cases; only its action view changes, to the
				// progress layout or back to the plain icon.
				if (refreshing) {
					refreshItem.setVisible(true);
					refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					refreshItem.setVisible(true);
					refreshItem.setActionView(null);
				}
			}
		}
	}
	
	private void setLastUpdateText(EinsatzDetailModel data) {
		// Yields 0 when no details exist yet; otherwise the time of the last detail update in
		// milliseconds.
		long lastupdate = 0;
		if (mItemDetails != null) {
			lastupdate = mItemDetails.getLastdetailupdate().getTime();
		}
		if (data != null) {
			lastupdate = mItemDetails.getLastdetailupdate().getTime();
		}
		setLastUpdateText(lastupdate);
	}
	
	private void setLastUpdateText(final long lastupdate) {
		// Skipped when detached. post runs the update on the view's UI thread, since loader
		// callbacks may come from elsewhere.
		if (getActivity() != null) {
			mTextViewAktuell.post(new Runnable() {			
				@Override
				public void run() {
					String text = "";
					// -1 shows the pending text; any other value is turned into an approximate age
					// by DataTools, and 0 is formatted like any other time.
					if (lastupdate == -1) {
						text = getString(R.string.datenstand_pending);
					} else {
						Date date = new Date(lastupdate);
						// The exact date format is used only for the log line.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.GERMAN);
						Log.d(LOG_TAG, "last update: " + simpleDateFormat.format(date));
		
						text = DataTools.getApproximalTimeString(getActivity(), lastupdate);
					}
					
					mTextViewAktuell.setText(text);
					// Kept for onSaveInstanceState.
					mAktuellText = text;
				}
			});
		}
	}
	
	public void commitMeldung(Bundle bundle) {
		Log.d(LOG_TAG, "commitMeldung(...) called.");
		// Only one Meldung may run at a time; a second call is logged and dropped.
		if (mAsyncEinsatzMeldungTask != null) {
			Log.e(LOG_TAG, "mAsyncEinsatzMeldungTask NOT null!!");
		} else { 
			// The action key is mandatory; other keys depend on the action and are read in
			// doInBackground.
			if (!bundle.containsKey(EinsatzMeldungTask.KEY_MELDUNG_ACTION)) {
				throw new DevelopingErrorException("Bundle doesn't contain the action-key!");
			}
			
			mAsyncEinsatzMeldungTask = new EinsatzMeldungTask((Action) bundle.getSerializable(EinsatzMeldungTask.KEY_MELDUNG_ACTION));
			
			// From API 11 on, execute runs tasks one after another, so the thread pool executor is
			// chosen to run this task in parallel.
			if (Build.VERSION.SDK_INT >= 11) {
				mAsyncEinsatzMeldungTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
			} else {
				mAsyncEinsatzMeldungTask.execute(bundle);
			}
		}
	}
	
	/**
	 * Sends one Meldung for mItem. The constructor runs on the UI thread and captures the database
	 * helper, a data source for mItemDetails and the list's MELDUNG entry. onPreExecute makes that
	 * entry spin; doInBackground builds the request, posts it and stores the new status on
	 * success; onPostExecute reports the result, updates the UI and clears
	 * mAsyncEinsatzMeldungTask.
	 */
	public class EinsatzMeldungTask extends AsyncTask<Bundle, Void, Integer> { 
		
		public static final String KEY_MELDUNG_ACTION = "KEY_MELDUNG_ACTION"; // one of type MeldungDialogCallback.Action
		public static final String KEY_MELDUNG_RESULT = "KEY_MELDUNG_RESULT";
		public static final String KEY_EINSATZ_ITEM = "KEY_EINSATZ_ITEM"; // the changed EinsatzModel
		public static final String KEY_EINSATZ_DETAIL_ITEM = "KEY_EINSATZ_DETAIL_ITEM"; // the changed EinsatzDetailModel
		
		/**
		 * RESULT_FEST is turned into RESULT_MELDUNG_OK in doInBackground; negative values mean
		 * failure.
		 */
		public static final int RESULT_FEST = 0;
		public static final int RESULT_MELDUNG_OK = 1;
		public static final int RESULT_MELDUNG_ERROR = -1;
		public static final int RESULT_MELDUNG_NETWORK_ERRORK = -2;
		
		private final String LOG_TAG_ASYNC = EinsatzMeldungTask.class.getName();

		private HiOrgOrmDbHelper		sDbHelper; 
		private HelferMeldungRefDataSource sHelferMeldDataSource;
				
		private Action 			mAction = Action.NO_ACTION;
		private MeldeButtonEintrag	sMeldeButtonEintrag = null;
		/**
		 * Set by commitMeldung when the server's reply contains an error text, then shown and
		 * cleared in onPostExecute.
		 */
		private String mErrorMessage;
		
		
		public EinsatzMeldungTask(Action action) {
			Log.d(LOG_TAG_ASYNC, "EinsatzMeldungTask constructor called.");
			sDbHelper = mDbHelper;
			sHelferMeldDataSource = new HelferMeldungRefDataSource(getActivity(), sDbHelper, mItemDetails);
			mAction = action;
			
			try {
				// A missing entry throws IndexOutOfBoundsException. The field then stays null and
				// the spinner updates are skipped.
				sMeldeButtonEintrag = (MeldeButtonEintrag) mAdapter.findItemByTag(EinsatzDetailTag.MELDUNG);
			} catch (IndexOutOfBoundsException e) {
				Log.e(LOG_TAG_ASYNC, "MeldeButtonEintrag nicht gefunden", e);
			}
		}
		
		@Override
		protected void onPreExecute() {
			Log.d(LOG_TAG_ASYNC, "EinsatzMeldungTask onPreExecute() called.");
			if (sMeldeButtonEintrag != null) {	
				sMeldeButtonEintrag.setSpinning(true);
				sMeldeButtonEintrag.setInfoText(mAction.getPendingTextResourceId());
				mAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Bundle... params) {
			Log.d(LOG_TAG_ASYNC, "EinsatzMeldungTask doInBackground(...) called.");
			int resultCode;
			HelferMeldungTyp newMeldStatus;
			
			// A missing or null bundle is a programming error and throws.
			if (params.length == 0) throw new DevelopingErrorException("Log Tag: " + LOG_TAG_ASYNC + "; No Parameter Error");
			Bundle args = params[0];
			if (args == null) throw new DevelopingErrorException("Log Tag: " + LOG_TAG_ASYNC + "; NullPointer! No Arguments!!");
			
			// create ajax-request-parameters-map and add the action-specific parameters
			HiOrgAccountManager manager = HiOrgAccountManager.get(getActivity());
			Account acc = manager.getAccount();
			HiOrgAuthType type = new HiOrgAuthType(acc, getActivity());
			Downloader down = new HiOrgDownloader(getActivity(), manager.getUrlWrite(acc));
			
			List<NameValuePair> params_map = new ArrayList<NameValuePair>(10);
			// Each action adds its own request parameters and sets the status expected on success.
			// MELDEN gives FEST for TERMIN and MELD otherwise; CANCEL_MELDUNG and NO_TIME give
			// ABGESAGT; STORNO gives NULL.
			switch (mAction) {
				case MELDEN:
					params_map.addAll(getMeldParams(args));
					
					switch (mItem.getTyp()) {
						case TERMIN:
							newMeldStatus = HelferMeldungTyp.FEST; 
							break;
						default:
							newMeldStatus = HelferMeldungTyp.MELD;
					}
					break;
				case CANCEL_MELDUNG:
					params_map.addAll(getCancelParams(args));
					newMeldStatus = HelferMeldungTyp.ABGESAGT;
					break;
				case NO_TIME:
					params_map.addAll(getNoTimeParams(args));
					newMeldStatus = HelferMeldungTyp.ABGESAGT;
					break;
				case STORNO:
					params_map.addAll(getStornoParams(args));
					newMeldStatus = HelferMeldungTyp.NULL;
					break;
				default:
					throw new IllegalStateException("Log Tag: " + LOG_TAG_ASYNC + "; No matching action type found.");
			}
	
			// add common parameters
			params_map.add(new BasicNameValuePair("id", String.valueOf(mItem.getOnlineId())));

			// send the request and handle the results
			resultCode = commitMeldung(manager, type, params_map, (HiOrgDownloader) down);
			// A "FEST" reply overrides the expected status with FEST and counts as success.
			// Failures leave mItem and the database unchanged.
			if (resultCode == RESULT_MELDUNG_OK || resultCode == RESULT_FEST) {
				if (resultCode == RESULT_FEST) {
					newMeldStatus = HelferMeldungTyp.FEST;
					resultCode = RESULT_MELDUNG_OK;
				}
				
				mItem.setStatus_helfer(newMeldStatus);
				
				// A failed database write is only logged; mItem in memory keeps the new status
				// anyway.
				Dao<EinsatzModel, Long> einsatzDao = sDbHelper.createEinsatzModelDAO();
				try {
					einsatzDao.update(mItem);
				} catch (SQLException e) { 
					Log.e(LOG_TAG, "SQLException", e);
				}
				
				// Read from the same keys as in getMeldParams; absent times stay 0.
				long meldStart = 0, meldEnd = 0; // milliseconds since UNIX epoch
				try {
					if (args.containsKey("KEY_MELD_START_TIME")) {
						meldStart = args.getLong("KEY_MELD_START_TIME");
					}
					if (args.containsKey("KEY_MELD_END_TIME")) {
						meldEnd = args.getLong("KEY_MELD_END_TIME");
					}
					// Times are passed as whole seconds, e.g. 90000 ms becomes "90".
					sHelferMeldDataSource.updateHelferStatus(newMeldStatus, String.valueOf(meldStart / 1000), String.valueOf(meldEnd / 1000));
					sHelferMeldDataSource.setHelferRefLists();
				} catch (SQLException e) { 
					Log.e(LOG_TAG, "SQLException", e);
				}
			}
			return resultCode;
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			Log.d(LOG_TAG_ASYNC, "onPostExecute: " + result);
			// Without an activity the UI is left alone and only the running-task reference is
			// cleared.
			if (getActivity() == null) { // activity was destroyed and created again, don't handle result here
				mAsyncEinsatzMeldungTask = null;
			} else {
				FragmentActivity activity = getActivity();
				
				// Called for every result, including errors, so the activity receives mItem as it
				// is now.
				mCallbacks.updateChangedEinsatz(mItem);
				
				switch (result) {
					// No break: a network error also falls into the error case, which shows a
					// second toast with the generic failure text.
					case RESULT_MELDUNG_NETWORK_ERRORK:
						Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
					case RESULT_MELDUNG_ERROR: {
						String toastFehlerMsg = getString(R.string.failure);
						if (mErrorMessage != null) {
							toastFehlerMsg = mErrorMessage;
							mErrorMessage = null;
						}
						Toast.makeText(getActivity(), toastFehlerMsg, Toast.LENGTH_SHORT).show();
						break;
					}
					case RESULT_FEST:
					case RESULT_MELDUNG_OK:
						break;
					default:
						throw new IllegalStateException("Log Tag: " + LOG_TAG_ASYNC + "; Illegal result value.");
				}
				
				if (sMeldeButtonEintrag != null) {
					// Shows mItem's status, which is the new one only after success.
					sMeldeButtonEintrag.setMeldungTyp(mItem.getStatus_helfer());
					sMeldeButtonEintrag.setSpinning(false);
					mAdapter.notifyDataSetChanged();
				}
				
				if (mCallbacks != null && mCallbacks.isTabletMode()) {
					mCallbacks.updatePersonalList(mItemDetails);
				}
				
				// refreshDetailListView needs details; without them the list keeps its current
				// entries.
				if (mItemDetails != null) {
					refreshDetailListView();
				}
				
				mAsyncEinsatzMeldungTask = null;
			}
		}


		private Collection<? extends NameValuePair> getMeldParams(Bundle args) {
			// 0 means "not given", and the matching start or ende parameter is then left out.
			long meldStart = 0, meldEnd = 0; // milliseconds since UNIX epoch 
			if (args.containsKey("KEY_MELD_START_TIME")) {
				meldStart = args.getLong("KEY_MELD_START_TIME");
			}
			if (args.containsKey("KEY_MELD_END_TIME")) {
				meldEnd = args.getLong("KEY_MELD_END_TIME");
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "m"));
			if (meldStart != 0) {
				params.add(new BasicNameValuePair("start", convertTimeToMeldTimeString(meldStart)));	
			}
			if (meldEnd != 0) {
				params.add(new BasicNameValuePair("ende", convertTimeToMeldTimeString(meldEnd)));
			}
			return params;
		}
	
		private String convertTimeToMeldTimeString(long timeInMillis) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeInMillis);
			
			// Uses the device's default time zone, and the minutes are not zero-padded, e.g. 14:05
			// becomes "14:5".
			return cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
		}

		private Collection<? extends NameValuePair> getCancelParams(Bundle args) {
			String reason;
			// A reason is required for this action; without one a DevelopingErrorException is
			// thrown.
			if (args.containsKey("KEY_GRUND")) {
				reason = args.getString("KEY_GRUND");
			} else {
				throw new DevelopingErrorException("Log Tag: " + LOG_TAG_ASYNC + "; Bundle doesn't contain the startTime-key!");
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "a"));
			params.add(new BasicNameValuePair("grund", reason));
			return params;
		}
		
		/**
		 * The bundle is not read; only the action code is sent.
		 */
		private Collection<? extends NameValuePair> getNoTimeParams(Bundle args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "da"));
			return params;
		}
		
		private Collection<? extends NameValuePair> getStornoParams(Bundle args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "s"));
			return params;
		}

		/**
		 * The network is checked first. The reply "FEST" maps to RESULT_FEST, "OK" to
		 * RESULT_MELDUNG_OK, and anything else to RESULT_MELDUNG_ERROR; a reply containing
		 * "Fehler" is kept as the message to show. Credential and I/O exceptions also give
		 * RESULT_MELDUNG_ERROR.
		 */
		private int commitMeldung(HiOrgAccountManager manager, HiOrgAuthType type, List<NameValuePair> params_map, HiOrgDownloader down) {
			int result;
			if (down.checkNetworkConnection()) { 
				final String url = "/ajax/meldung.php";
				String response;				
				try {
					response = down.downloadConvertUrlValidateUser(manager.getAccount(), type, url, params_map, true);
					Log.d(LOG_TAG_ASYNC, "Meldung server response: " + response);
														
					if (response.equals("FEST")) {
						result = EinsatzMeldungTask.RESULT_FEST;
					} else if (response.equals("OK")) {
						result = EinsatzMeldungTask.RESULT_MELDUNG_OK;
					} else {
						if (response.contains("Fehler")) {
							mErrorMessage = response;
						}
						result = EinsatzMeldungTask.RESULT_MELDUNG_ERROR;
					}				
				} catch (CredentialErrorsException e) {
					Log.e(LOG_TAG, "IOException", e);
					result = EinsatzMeldungTask.RESULT_MELDUNG_ERROR; 
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException", e);
					result = EinsatzMeldungTask.RESULT_MELDUNG_ERROR;
				}
			} else {
				result = EinsatzMeldungTask.RESULT_MELDUNG_NETWORK_ERRORK;
			}
			return result;
		}

	}

	/**
	 * Callbacks, die die Activity dieses Fragments implementieren muss.
	 */
	public interface Callbacks extends OpenMitgliedActivityCallback {
		void runListUpdater();
		
		/**
		 * Called after refreshes and Meldungen so that a visible personnel list shows the new
		 * details.
		 */
		void updatePersonalList(EinsatzDetailModel details);

		/**
		 * Receives mItem after every Meldung, whether it succeeded or not.
		 */
		void updateChangedEinsatz(EinsatzModel changedItem);
		
		void showRueckmeldFragment(EinsatzModel modelItem);
		
		void onCredentailError();
		
		/**
		 * Used only in tablet mode, where the activity shows the loading state.
		 */
		void showProgressInActionBar(boolean isLoading);
		
		/**
		 * Decides the title, the menu items, the progress display and whether personnel data is
		 * pushed to the activity.
		 */
		boolean isTabletMode();
	}


}

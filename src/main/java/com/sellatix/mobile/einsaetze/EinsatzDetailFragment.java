/*
 * Shows the details of one EinsatzModel as a list and lets the user sign up for it or cancel. A
 * loader fragment with no view is looked up by tag in the activity's FragmentManager and reports
 * back through onStartRefresh, onDisplayData, onFinishRefresh and onError. The list is then
 * rebuilt from mItem and mItemDetails. The host activity must implement Callbacks, which onAttach
 * enforces, and it is told about changes, errors and the personal list. Sign-ups and cancellations
 * run in EinsatzMeldungTask, which posts parameters to the server and then makes the loader
 * refresh. Spinner, long-duration and Rueckmeldung flags are saved in the instance state so that a
 * recreated fragment shows the same state.
 */
package com.sellatix.mobile.einsaetze;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.HiOrgFragment;
import com.sellatix.mobile.HiOrgMainFragment;
import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.EinsatzDetailMultiViewAdapter;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.controller.OptionsMenuHandler;
import com.sellatix.mobile.controller.einsatzdetailloader.EinsatzDetailLoaderCallback;
import com.sellatix.mobile.controller.einsatzdetailloader.EinsatzDetailLoaderFragment;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.ZeitraumMeldeInfo;
import com.sellatix.mobile.data.jsonparser.HiOrgParser;
import com.sellatix.mobile.data.jsonparser.StatusObject;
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
import com.sellatix.mobile.mitglieder.OpenMitgliedActivityCallback;
import com.sellatix.mobile.onlineactivity.Downloader;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.storage.EinsatzDataSource;
import com.sellatix.mobile.storage.HelferMeldungRefDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.tools.DataTools;
import com.sellatix.mobile.ui.detaillist.CustomViewListItem;
import com.sellatix.mobile.ui.detaillist.EinsatzDetailListItem;
import com.sellatix.mobile.ui.detaillist.MeldeButtonEintrag;
import com.sellatix.mobile.ui.detaillist.PersonalEintrag;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.simple.parser.ParseException;

public class EinsatzDetailFragment extends HiOrgFragment implements HiOrgMainFragment, EinsatzDetailLoaderCallback, AdapterView.OnItemClickListener {
	
	private static final String LOG_TAG = EinsatzDetailFragment.class.getName();
	public static final String ARG_ITEM = "item";
	public static final String ARG_CREATE_NEW_LOADER = "ARG_CREATE_NEW_LOADER";
	private static final String STATE_RUECKMELD_SHOWN = "STATE_RUECKMELD_SHOWN";
	private static final String STATE_AKTUELL_TEXT = "STATE_AKTUELL_TEXT";
	private static final String STATE_SPINNER_ITEM_VISIBLE = "STATE_SPINNER_ITEM_VISIBLE";
	private static final String STATE_TEXT_LONG_DURATION_VISIBLE = "STATE_TEXT_LONG_DURATION_VISIBLE";
	/**
	 * Every detail fragment in the activity uses this one tag for its loader, so the lookup in
	 * onActivityCreated can also find a loader left over from a previously shown Einsatz.
	 */
	private static final String TAG_EINSATZ_DETAIL_LOADER_FRAGMENT = "TAG_EINSATZ_DETAIL_LOADER_FRAGMENT";
	
	private HiOrgOrmDbHelper mDbHelper;
	private Menu mOptionsMenu;
	/**
	 * Set by onRueckmeldungShowing. While it is true, onCreateOptionsMenu hides the Rueckmeld menu
	 * item even when the model would show it.
	 */
	private boolean mHideRueckmeldMenuIcon;
	private EinsatzDetailMultiViewAdapter mAdapter;
	private Callbacks mCallbacks = null;
	private TextView mTextViewAktuell;
	protected String mAktuellText;
	private ListView mListView;
	/**
	 * Saved in the instance state so that requestRueckmeldung does not open the Rueckmeldung again
	 * after the fragment is recreated.
	 */
	private boolean mRueckmeldDialogShown = false;
	protected EinsatzModel mItem;
	/**
	 * Set by the host through onPersonallistShowing. It is passed to the details' list items and
	 * decides whether onFinishRefresh pushes fresh details to the host's personal list.
	 */
	private boolean mPersonalVisible;
	private OptionsMenuHandler mOptionsMenuHandler = new OptionsMenuHandler();
	private EinsatzDetailLoaderFragment mEinsatzDetailLoader = null;
	protected EinsatzDetailModel mItemDetails;
	/**
	 * True after the user tapped the personal entry while the personal loader was still running.
	 * onFinishRefresh then opens the personal view and clears the flag.
	 */
	private boolean mWaitingForPersonalToOpen = false;
	/**
	 * Non-null only while a sign-up request is running. commitMeldung refuses to start a second
	 * one, and onPostExecute clears the field.
	 */
	private EinsatzMeldungTask mAsyncEinsatzMeldungTask;
	/**
	 * Mirror what the adapter currently shows, so that addEinsatzInfos can add the spinner and
	 * long-duration text again after the fragment is recreated.
	 */
	private boolean mSpinnerItemVisible = false;
	private boolean mTextLongDurationVisible = false;
	private boolean mCreateNewDetailLoader = false;
	
	/**
	 * The contract the host activity must fulfil. onAttach throws IllegalStateException for any
	 * activity that does not implement it.
	 */
	public static interface Callbacks extends OpenMitgliedActivityCallback {
		
		void updatePersonalList(EinsatzDetailModel itemDetails);

		void showProgressInActionBar(boolean show);

		void einsatzKilled();

		void onCredentailError();

		void updateChangedEinsatz(EinsatzModel item);

		boolean isTabletMode();

		void showRueckmeldFragment(EinsatzModel einsatzModel);
	}

	@Override
	public void onStartRefresh() {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.startRefresh() called. #####");
		setLastUpdateText(-1); // -1 = pending
		addSpinnerItem(true);
	}

	@Override
	public void onFinishRefresh(EinsatzDetailModel data) {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.onFinishRefresh() called. #####");
		
		if (data != null) {
			mItemDetails = data;
			mItemDetails.setEinsatzModel(mItem);
		}
		setLastUpdateText(data);
		
		try {
			// findItemByTag throws IndexOutOfBoundsException when the list has no personal entry,
			// for example before any details were added. The exception is caught so the rest of
			// the method still runs.
			PersonalEintrag personalEintrag = (PersonalEintrag) mAdapter.findItemByTag(EinsatzDetailListItem.EinsatzDetailTag.PERSONAL_ANZEIGEN);
			personalEintrag.setSpinning(false);
			mAdapter.notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			Log.d(LOG_TAG, "Personaleintrag wurde nicht gefunden", e);
		}
		
		// Finishes a tap on the personal entry that was made while loading was still in progress
		// (see onItemClick).
		if (mWaitingForPersonalToOpen) {
			this.showPersonal(getActivity());
			mWaitingForPersonalToOpen = false;
		}
		
		if (mPersonalVisible && mCallbacks != null) {
			mCallbacks.updatePersonalList(mItemDetails);
		}
		addSpinnerItem(false);
		
	}

	@Override
	public void onError(ErrorType type, String message) {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.onError() called. #####");
		// Each error type gets its own reaction. Only the API status error ends the display of
		// this Einsatz.
		switch (type) {
			case API_STATUS_ERROR: {
				// Fehlermeldungen vom Server anzeigen.
				if (message.equals("Veranstaltung nicht gefunden.")) {
					// Einsatz existiert auf dem Server nicht mehr, lokal löschen
					final EinsatzDataSource einsatzDataSource = new EinsatzDataSource(getActivity(), mDbHelper);
					final EinsatzModel killMe = this.mItem;
					
					// The delete runs on its own thread so the database work stays off the UI
					// thread. killMe holds the model that was current when the error came in.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								einsatzDataSource.delete(killMe);
							} catch (SQLException e) {
								Log.e(LOG_TAG, "Einsatz konnte nicht gelöscht werden!");
							}
						}
					}).start();
					
				}
				showToast(message, Toast.LENGTH_LONG);
				mCallbacks.einsatzKilled();
				break;
			}
			case CREDENTAIL_ERROR: {
				// Authentifizierungsfehler.
				showToast(R.string.failure_msg, R.string.notification_sync_error_text, Toast.LENGTH_SHORT);
				if (mCallbacks != null) {
					mCallbacks.onCredentailError();
				}
				break;
			}
			case NETWORK_ERROR: {
				// The offline message with its retry button appears only when the loader has no
				// details at all. If cached details exist, they stay visible and only the toast is
				// shown.
				if (!mEinsatzDetailLoader.detailsAvailable()) {
					mAdapter.showOfflineMsg(true);
					addSpinnerItem(false);
				}
				showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
				break;
			}
			case UNEXPECTED_LONG_DURATION: {
				// Der Server hat zu lange gebraucht, um zu antworten.
				this.showTextViewLongDuration();
				break;
			}
			case UNKNOWN_ERROR: {
				showToast(R.string.failure, Toast.LENGTH_SHORT);
				break;
			}
			default: {
				// Any ErrorType not listed above ends in an exception instead of being ignored.
				throw new IllegalArgumentException("Callback-Method onError: ErrorType unknown: " + type);
			}
		}
		
	}
	
	@Override
	public void onDisplayData(EinsatzDetailModel data) {
		Log.d(EinsatzDetailLoaderFragment.LOG_TAG, "##### EinsatzDetailFragment Callback.onDisplayData() called. #####");

		mItemDetails = data;
		if (data.getZeitraumMeldeInfos() != null) {
			try {
				ZeitraumMeldeInfo currentZeitraum = data.getZeitraumMeldeInfos().getByZeitraumId(mItem.getZeitraumId());
				mItem.setStatus_helfer(currentZeitraum.getStatus_helfer());
				mItem.setRueckmeldung(currentZeitraum.getRueckmeldung());
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error", e);
			}
		}
		
		mItemDetails.setEinsatzModel(mItem);
		if (mCallbacks != null) {
			mCallbacks.updateChangedEinsatz(mItem);
		}
		refreshDetailListView();
		if (mCallbacks != null && mCallbacks.isTabletMode()) {
			mCallbacks.updatePersonalList(mItemDetails);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "##### EinsatzDetailFragment onCreate() called. #####");
		setHasOptionsMenu(true);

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
		
		// This helper is shared by the local delete in onError and by every EinsatzMeldungTask
		// this fragment starts.
		mDbHelper = new HiOrgOrmDbHelper(getActivity());
		
		if (getArguments().containsKey(ARG_ITEM)) {
			mItem = (EinsatzModel) getArguments().getSerializable(ARG_ITEM);
		}
		
		// When true, an existing loader fragment left over from a previously shown Einsatz is
		// discarded in onActivityCreated. The argument is cleared, so a recreated fragment keeps
		// its loader.
		if (getArguments().containsKey(ARG_CREATE_NEW_LOADER)) {
			mCreateNewDetailLoader  = getArguments().getBoolean(ARG_CREATE_NEW_LOADER);
			getArguments().putBoolean(ARG_CREATE_NEW_LOADER, false);
		}
		
		// mOptionsMenu is still null here, so in phone mode this only takes effect once the menu
		// exists. In tablet mode it clears the host's progress indicator.
		showProgressInActionBar(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_einsatz_detail, container, false);

		// Instantiate Views
		initViewRefs(rootView);
		
		// get the action bar
		final ActionBar actionBar = getActivity().getActionBar();
		
		// Activity title bar text
		if (actionBar != null && !mCallbacks.isTabletMode()) {
			String title = this.mItem.getTyp().toLongString();
			actionBar.setTitle(title);
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG, "OnActivityCreated(...) called.");
		showOptionsMenu(true);
		
		mAdapter = new EinsatzDetailMultiViewAdapter(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdapter.showOfflineMsg(false);
				mEinsatzDetailLoader.refresh();
			}
		});
		mListView.setAdapter(mAdapter);
		this.addEinsatzInfos();
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
		mEinsatzDetailLoader = (EinsatzDetailLoaderFragment) fm.findFragmentByTag(TAG_EINSATZ_DETAIL_LOADER_FRAGMENT);
		// When a new Einsatz is shown, the old loader is removed and a new one is built with the
		// current mItem. commitAllowingStateLoss still commits if the state was already saved.
		if (mEinsatzDetailLoader != null && mCreateNewDetailLoader) {
			mCreateNewDetailLoader = false;
			Log.d(LOG_TAG, "##### Neuer Einsatz -> entferne alten EinsatzDetailLoader #####");
			mEinsatzDetailLoader = null;
			fm.beginTransaction().remove(fm.findFragmentByTag(TAG_EINSATZ_DETAIL_LOADER_FRAGMENT)).commitAllowingStateLoss();
		}
		if (mEinsatzDetailLoader == null) {
			mEinsatzDetailLoader = new EinsatzDetailLoaderFragment();
			Bundle args = new Bundle();
			args.putSerializable("ARG_EINSATZ_MODEL", mItem);
			mEinsatzDetailLoader.setArguments(args);
			fm.beginTransaction().add(mEinsatzDetailLoader, TAG_EINSATZ_DETAIL_LOADER_FRAGMENT).commitAllowingStateLoss();
		} else {
			// Loader schon vorhanden, also muss er jetzt gestartet werden
			mEinsatzDetailLoader.start();
		}
		// The loader delivers its callbacks to its target fragment, so it must point at this
		// instance and not at one destroyed on recreation.
		mEinsatzDetailLoader.setTargetFragment(this, 0);
		
		// Runs last because showing the Rueckmeldung needs mItem and the attached callbacks.
		requestRueckmeldung();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Points a loader kept across recreation at this instance again.
		if (mEinsatzDetailLoader != null) {
			mEinsatzDetailLoader.setTargetFragment(this, 0);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_RUECKMELD_SHOWN, mRueckmeldDialogShown);
		outState.putString(STATE_AKTUELL_TEXT, mAktuellText); 
		outState.putBoolean(STATE_SPINNER_ITEM_VISIBLE, mSpinnerItemVisible);
		outState.putBoolean(STATE_TEXT_LONG_DURATION_VISIBLE, mTextLongDurationVisible);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Called by the host when the Rueckmeldung view opens or closes. invalidateOptionsMenu makes
	 * onCreateOptionsMenu run again and apply the hide flag.
	 */
	public void onRueckmeldungShowing(boolean showing) {
		mHideRueckmeldMenuIcon = showing;
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * The detail items depend on mPersonalVisible, so the list is rebuilt.
	 */
	public void onPersonallistShowing(boolean showing) {
		mPersonalVisible = showing;
		refreshDetailListView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Hole aus der ListView den getroffenen Item
		CustomViewListItem item = (CustomViewListItem) parent.getAdapter().getItem(position);
		
		// Hole das Tag, welches das onClickEvent getriggert hat.
		EinsatzDetailListItem.EinsatzDetailTag tag = (EinsatzDetailListItem.EinsatzDetailTag) item.getTag();
		
		// Falls kein Tag angegeben wurde, kann das onClickEvent auch nicht ausgefuehrt werden.
		OnClickHandler handler = null;
		if (tag == null) {
			Log.i(LOG_TAG, "Listeneintrag hat keinen Tag, folglich kann auch kein onClick-Event ausgeführt werden.");
		} else {
			switch(tag) {
				case DATUM: {
					// The calendar entry needs loaded details, so a tap before the first load does
					// nothing.
					if (mItemDetails == null) {
						Log.i(LOG_TAG, "Detail-Daten null, es kann (noch) kein Kalender-Eintrag gespeichert werden.");
						return;
					}
					handler = new CalendarOnClickHandler();
					break;
				}
				case VERANSTALTUNGSORT: {
					handler = new LocationOnClickHandler(mItemDetails.getVeran_ort());
					break;
				}
				case VERANSTALTER_TEL: {
					handler = new TelNumberOnClickHandler(mItemDetails.getAbs_tel().getNummerAnruf());
					break;
				}
				case VERANSTALTER_EMAIL: {
					handler = new EMailOnClickHandler(mItemDetails.getAbs_email()); 
					break;
				}
				case VERANSTALTER_ADRESSE: {
					// The organiser's address alone: without the model, no venue coordinates.
					new LocationOnClickHandler(mItemDetails.getAbsAdresseKomplett().toString()).onClick(getActivity(), parent, view, position, id, null);
					return;
				}
				case MELDUNG: {
					// The sign-up handler is built only when the item, the details and the date
					// are known; otherwise the tap does nothing. The action offered comes from the
					// helper status, and TERMIN items choose a different action.
					if (this.mItem != null && this.mItemDetails != null && this.mItem.getDate() != null) {
						handler = new MeldungOnClickHandler(mItem.getDate().getStart(), mItem.getDate().getEnd(),
								mItemDetails.getZeitraeumeGleichBehandeln(), mItem.getZeitraumTyp().toPluralString(), mItem.getStatus_helfer().getAction(mItem.getTyp().equals(EinsatzTyp.TERMIN)));
					}
					break;
				}
				case RUECKMELDUNG: {
					this.showRueckmeldungFragment();
					return;
				}
				case WEITERE_SCHICHTEN: {
					// Further shifts can only be shown when the host is the detail activity; in
					// any other host the tap does nothing.
					if (getActivity() instanceof HiOrgEinsatzDetailFragmentActivity) {
						((HiOrgEinsatzDetailFragmentActivity) getActivity()).showWeitereSchichten(mItem.getOnlineId(), mItem.getId(), "Weitere " + mItem.getZeitraumTyp().toPluralString());
					}
					break;
				}
				case PERSONAL_ANZEIGEN: {
					// If the personal list is hidden and its loader is still running, the row
					// spins and opening is left to onFinishRefresh. Otherwise the personal view
					// opens at once.
					if (!mPersonalVisible && mEinsatzDetailLoader.isPersonalLoaderInProgress()) {
						PersonalEintrag personalEintrag = (PersonalEintrag) item;
						personalEintrag.setSpinning(true);						
						mAdapter.notifyDataSetChanged();
						mWaitingForPersonalToOpen = true;
						return;
					}
					this.showPersonal(getActivity());
					return;
				}
				case EINSATZLEITER: {
					mCallbacks.openMitgliedActivity(mItemDetails.getEinsatzleiterUid());
					break;
				}
				default: {
					break;
				}
			}
			
			// Stays null for rows without an action, for example MELDUNG when data is missing.
			if (handler != null) {
				handler.onClick(getActivity(), parent, view, position, id, mItemDetails);
			}
		}
	}

	private void requestRueckmeldung() {
		// Opens the Rueckmeldung automatically at most once, including across recreation, and only
		// when the model asks for it.
		if (!mRueckmeldDialogShown && mItem.requestRueckmeldung()) {
			this.showRueckmeldungFragment();
		}
	}
	
	private void showRueckmeldungFragment() {
		// The flag is set before the host is called, so any later automatic request is skipped.
		mRueckmeldDialogShown = true;
		mCallbacks.showRueckmeldFragment(mItem);
	}
	
	/**
	 * Resets both flags before clearing, so addEinsatzInfos does not add the spinner again. A
	 * rebuilt list therefore never shows the spinner or the long-duration text; the next
	 * onStartRefresh adds the spinner back.
	 */
	public void refreshDetailListView() {
		mSpinnerItemVisible = false;
		mTextLongDurationVisible = false;
		mAdapter.clear();
		addEinsatzInfos();
		addEinsatzDetails();
		mAdapter.notifyDataSetChanged();			
	}
		
	/**
	 * With no callbacks, for example while detached, nothing is added. The spinner and
	 * long-duration text are added again only when the saved flags are still set, as they are
	 * right after onActivityCreated.
	 */
	private void addEinsatzInfos() {
		if (mCallbacks != null) {
			Log.i(LOG_TAG, "Add the known information to the list view.");
			mAdapter.addAll(mItem.getListViewItems(mCallbacks.isTabletMode()));
			if (mSpinnerItemVisible) {
				this.addSpinnerItem(true);
				if (mTextLongDurationVisible) {
					Log.d(LOG_TAG, "zeige TextViewLongDuration");
					this.showTextViewLongDuration();
				}
			}
		}
	}
	
	/**
	 * Expects mItemDetails to be set. refreshDetailListView runs only after details were delivered
	 * or a sign-up finished.
	 */
	private void addEinsatzDetails() {
		if (mCallbacks != null) {
			mAdapter.addAll(mItemDetails.getListViewItems(mPersonalVisible));
		}
	}

	private void showPersonal(Activity activity) {
		// Only the detail activity can show the personal view; in any other host nothing happens.
		if (activity instanceof HiOrgEinsatzDetailFragmentActivity) {
			((HiOrgEinsatzDetailFragmentActivity) activity).showPersonal(mItemDetails);
		}
	}
	
	/**
	 * Restores the last "current as of" text saved in the state. Tapping that text starts a
	 * refresh.
	 */
	private void initViewRefs(View rootView) {
		mListView = (ListView) rootView.findViewById(R.id.einsatz_detail_list);
		mTextViewAktuell = (TextView) rootView.findViewById(R.id.textViewAktuell);
		if (mAktuellText != null) {
			mTextViewAktuell.setText(mAktuellText);
		}
		mTextViewAktuell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEinsatzDetailLoader.refresh();
			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				CustomViewListItem item = (CustomViewListItem) parent.getAdapter().getItem(position);
				boolean itemCopiedToClipboard = false;
				// Disabled rows are not copied.
				if (!item.isEnabled()) {
					Log.e(LOG_TAG, "***** ITEM is not clickable! *****");
				} else {
					// Selectable text views keep their own long-press selection. For these, false
					// is returned so the event is not consumed.
					if (!(view instanceof TextView) || !(((TextView) view).isTextSelectable()) ) {
						ClipboardManager clipMan = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
						ClipData clip;
						// The clipboard gets the item's toString() text.
						clip = ClipData.newPlainText("Note", item.toString());
						clipMan.setPrimaryClip(clip);
						showToast(R.string.text_to_clipboard, Toast.LENGTH_SHORT);
						itemCopiedToClipboard = true;
					}
				}
				return itemCopiedToClipboard;			
			}
		});
	}
	
	private void addSpinnerItem(boolean add) {
		// The flag follows the adapter so the instance state and addEinsatzInfos can restore the
		// spinner.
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
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}
	
	@Override
	public void onDetach() {
		Log.d(LOG_TAG, "Detach UIFragment from Activity");
		super.onDetach();
		// Cleared so code running after detach, such as addEinsatzInfos, skips its work.
		mCallbacks = null;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		mOptionsMenu = menu;
		inflater.inflate(R.menu.einsatz_detail, menu);
		
		// restore visibility of rueckmeld button
		MenuItem rueckmeldMenuItem = menu.findItem(R.id.rueckmeldItem);
		rueckmeldMenuItem.setVisible(mItem.showRueckmeldButton() && !mHideRueckmeldMenuIcon);
		
		MenuItem refreshItem = menu.findItem(R.id.refreshEinsatzDetails);
		refreshItem.setVisible(!mCallbacks.isTabletMode());
		
		mOptionsMenuHandler.addMenuItem(rueckmeldMenuItem, refreshItem);

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean itemClickHandled = true;
		
		switch (item.getItemId()) {
			case R.id.rueckmeldItem: {
				this.showRueckmeldungFragment();
				break;
			}
			case R.id.refreshEinsatzDetails: {
				mEinsatzDetailLoader.refresh();
				break;
			}
			default: {
				itemClickHandled = super.onOptionsItemSelected(item);
				break;
			}
		}
		return itemClickHandled;
	}

	@Override
	public void showOptionsMenu(boolean show) {
		mOptionsMenuHandler.toogleViewAll(show);
	}

	@Override
	public void onDrawerClosed(boolean isTabletMode) {
	}
	
	/**
	 * In tablet mode progress is shown in the host's action bar. In phone mode the refresh item
	 * shows a progress view instead. refreshing=true also sets the timestamp text to pending.
	 */
	private void showProgressInActionBar(boolean refreshing) {
		if (refreshing) {
			setLastUpdateText(-1);
		}
		if (mCallbacks != null) {
			if (mCallbacks.isTabletMode()) {
				mCallbacks.showProgressInActionBar(refreshing);
			} else {
				setRefreshActionButtonState(refreshing);
			}
		}
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has stored a menu containing the refresh item. The
	 * item is made visible in both branches; only its action view changes.
	 */
	private void setRefreshActionButtonState(boolean refreshing) {
		if (mOptionsMenu != null) {
			MenuItem refreshItem = mOptionsMenu.findItem(R.id.refreshEinsatzDetails);
			if (refreshItem != null) {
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
	
	/**
	 * Takes the timestamp from mItemDetails. It stays 0 when no details were loaded yet.
	 */
	private void setLastUpdateText(EinsatzDetailModel data) {
		long lastupdate = 0;
		if (mItemDetails != null) {
			lastupdate = mItemDetails.getLastdetailupdate().getTime();
			if (data != null) {
				lastupdate = mItemDetails.getLastdetailupdate().getTime();
			} 
		}
		setLastUpdateText(lastupdate);
	}

	/**
	 * Posting queues the update on the UI thread through the view. When the fragment is not
	 * visible, neither the text nor mAktuellText changes. The German format is used only for the
	 * log; the shown text comes from DataTools.
	 */
	private void setLastUpdateText(long lastupdate) {
		mTextViewAktuell.post(new Runnable() {
			@Override
			public void run() {
				if (EinsatzDetailFragment.this.isVisible()) {
					String text;
					if (lastupdate == -1) {
						text = getString(R.string.datenstand_pending);
					} else {
						Date date = new Date(lastupdate);
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.GERMAN);
						Log.d(LOG_TAG, "last update: " + format.format(date));
						text = DataTools.getApproximalTimeString(getActivity(), lastupdate);
					}
					mTextViewAktuell.setText(text);
					mAktuellText = text;
				}
			}
		});
	}

	/**
	 * The bundle must contain KEY_MELDUNG_ACTION, and the cancel action also needs KEY_GRUND. Only
	 * one request runs at a time; a second call is logged and ignored. From Honeycomb on, the task
	 * runs on the parallel thread pool.
	 */
	public void commitMeldung(Bundle bundle) {
		Log.d(LOG_TAG, "commitMeldung(...) called.");
		if (mAsyncEinsatzMeldungTask != null) {
			Log.e(LOG_TAG, "mAsyncEinsatzMeldungTask NOT null!!");
		} else {
			// Bundle kann KEY_GRUND enthalten
			// Bundle enthält auf jeden Fall KEY_MELDUNG_ACTION, ansonsten ist das erwartete Verhalten unbekannt.
			if (!bundle.containsKey("KEY_MELDUNG_ACTION")) {
				throw new DevelopingErrorException("Bundle doesn't contain the action-key!");
			}
			mAsyncEinsatzMeldungTask = new EinsatzMeldungTask((MeldungDialogCallback.Action) bundle.getSerializable("KEY_MELDUNG_ACTION"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAsyncEinsatzMeldungTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
			} else {
				mAsyncEinsatzMeldungTask.execute(bundle);
			}
		}
	}
	
	/**
	 * An inner class, so it reads the fragment's mItem, mItemDetails and mAdapter. The constructor
	 * and onPreExecute run on the UI thread, doInBackground on a worker thread, and onPostExecute
	 * back on the UI thread.
	 */
	public class EinsatzMeldungTask extends AsyncTask<Bundle, Void, Integer> {

		/**
		 * Result codes returned by doInBackground. onPostExecute throws for any other value.
		 */
		public final static int RESULT_MELDUNG_ERROR = -1;
		public final static int RESULT_FEST = 0;
		public final static int RESULT_MELDUNG_OK = 1;
		public final static int RESULT_MELDUNG_NETWORK_ERRORK = -2;
		private final String LOG_TAG_ASYNC = EinsatzMeldungTask.class.getName();
		private MeldungDialogCallback.Action mAction = MeldungDialogCallback.Action.NO_ACTION;
		private MeldeButtonEintrag sMeldeButtonEintrag = null;
		private String mErrorMessage;
		private HiOrgOrmDbHelper sDbHelper;
		private HelferMeldungRefDataSource sHelferMeldDataSource;
		private final Context mAppContext;
		
		/**
		 * Needs an attached activity. The application context is kept so the background work does
		 * not hold on to the activity.
		 */
		public EinsatzMeldungTask(MeldungDialogCallback.Action action) {
			Log.d(LOG_TAG_ASYNC, "EinsatzMeldungTask constructor called.");
			mAppContext = getActivity().getApplicationContext();
			sDbHelper = mDbHelper;
			sHelferMeldDataSource = new HelferMeldungRefDataSource(getActivity(), sDbHelper, mItemDetails);
			mAction = action;
			try {
				// If the sign-up row is missing, the task still runs without the spinner feedback.
				sMeldeButtonEintrag = (MeldeButtonEintrag) mAdapter.findItemByTag(EinsatzDetailListItem.EinsatzDetailTag.MELDUNG);
			} catch (IndexOutOfBoundsException e) {
				Log.e(LOG_TAG_ASYNC, "MeldeButtonEintrag nicht gefunden", e);
			}
		}
		
		@Override
		protected void onPreExecute() {
			Log.d(LOG_TAG_ASYNC, "EinsatzMeldungTask onPreExecute() called.");
			if (sMeldeButtonEintrag != null) {
				sMeldeButtonEintrag.setSpinning(true);
				// The row shows the pending text for the chosen action while the request runs.
				sMeldeButtonEintrag.setInfoText(mAction.getPendingTextResourceId());
				mAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Bundle... params) {
			Log.d(LOG_TAG_ASYNC, "EinsatzMeldungTask doInBackground(...) called.");
			
			if (params.length == 0) {
				throw new DevelopingErrorException("Log Tag: " + LOG_TAG_ASYNC + "; No Parameter Error");
			}
			Bundle bundle = params[0];
			if (bundle == null) throw new DevelopingErrorException("Log Tag: " + LOG_TAG_ASYNC + "; NullPointer! No Arguments!!");
			
			HiOrgAccountManager accMan = HiOrgAccountManager.get(mAppContext);
			Account account = accMan.getAccount();
			HiOrgAuthType auth = new HiOrgAuthType(account, mAppContext);
			Downloader down = new HiOrgDownloader(mAppContext,
					UserData.get(mAppContext).getUrlWrite(),
					UserData.get(mAppContext).getConnectionTimeout());

			List<KeyValuePair> requestParams = new ArrayList<KeyValuePair>(10);
			HelferMeldungTyp meldungTyp = null;
			
			switch (mAction) {
				case MELDEN: {
					requestParams.addAll(getMeldParams(bundle));
					meldungTyp = (mItem.getTyp() == EinsatzTyp.TERMIN)? HelferMeldungTyp.FEST : HelferMeldungTyp.MELD;
					break;
				}
				case CANCEL_MELDUNG: {
					requestParams.addAll(getCancelParams(bundle));
					meldungTyp = HelferMeldungTyp.ABGESAGT;
					break;
				}
				case NO_TIME: {
					requestParams.addAll(getNoTimeParams());
					meldungTyp = HelferMeldungTyp.ABGESAGT;
					break;
				}
				case STORNO: {
					requestParams.addAll(getStornoParams());
					meldungTyp = HelferMeldungTyp.NULL;
					break;
				}
				default: {
					throw new IllegalStateException("Log Tag: " + LOG_TAG_ASYNC + "; No matching action type found.");
				}
			}
			
			// ID des Einsatzes:
			requestParams.add(new KeyValuePair("id", String.valueOf(mItem.getOnlineId())));
			// When all periods are treated the same, only the Einsatz id is sent. Otherwise the
			// request is limited to this item's Zeitraum.
			if (!mItemDetails.getZeitraeumeGleichBehandeln()) {
				requestParams.add(new KeyValuePair("zid", String.valueOf(mItem.getZeitraumId())));
			}
			
			// The cast relies on down having been created as HiOrgDownloader a few lines above.
			int resultCode = commitMeldung(accMan, auth, requestParams, (HiOrgDownloader) down);
			
			return resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			Log.d(LOG_TAG_ASYNC, "onPostExecute: " + result);
			
			// check, ob das Fragment losgelöst wurde
			if (getActivity() == null) {
				mAsyncEinsatzMeldungTask = null;
			} else {
				switch (result) {
					case RESULT_MELDUNG_NETWORK_ERRORK: {
						showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
						// The list is rebuilt again after the switch, which also clears the
						// sign-up row's spinner.
						refreshDetailListView();
						break;
					}
					case RESULT_MELDUNG_ERROR: {
						if (mErrorMessage != null) {
							showToast(mErrorMessage, Toast.LENGTH_SHORT);
							// Cleared so a later error without a server message falls back to the
							// generic failure text.
							mErrorMessage = null;
						} else {
							showToast(R.string.failure, Toast.LENGTH_SHORT);
						}
						refreshDetailListView();
						break; 
					}
					case RESULT_FEST: {
						break;
					}
					case RESULT_MELDUNG_OK: {
						break; 
					}
					default: {
						throw new IllegalStateException("Log Tag: " + LOG_TAG_ASYNC + "; Illegal result value.");
					}
				}
				
				refreshDetailListView();
				mEinsatzDetailLoader.refresh();
				
				mAsyncEinsatzMeldungTask = null;
			}
		}
		
		
		/**
		 * A missing time key leaves the value at 0, and a time of 0 is not sent. For example, a
		 * bundle with only KEY_MELD_START_TIME yields aktion=meld and start, with no ende.
		 */
		private Collection<? extends KeyValuePair> getMeldParams(Bundle bundle) {
			long meldStart = 0, meldEnd = 0;
			if (bundle.containsKey("KEY_MELD_START_TIME")) {
				meldStart = bundle.getLong("KEY_MELD_START_TIME");
			}
			if (bundle.containsKey("KEY_MELD_END_TIME")) {
				meldEnd = bundle.getLong("KEY_MELD_END_TIME");
			}
			
			List<KeyValuePair> params = new ArrayList<KeyValuePair>();
			
			// Action = Melden
			params.add(new KeyValuePair("aktion", "meld"));
			
			// Begin um Melden:
			if (meldStart != 0) {
				params.add(new KeyValuePair("start", convertTimeToMeldTimeString(meldStart)));
			}
			
			// Ende um Melden:
			if (meldEnd != 0) {
				params.add(new KeyValuePair("ende", convertTimeToMeldTimeString(meldEnd)));
			}
			
			return params;
		}
		
		/**
		 * Uses the device's default time zone and does not zero-pad the fields. For example, 14:30
		 * gives "14:30" and 9:05 gives "9:5".
		 */
		private String convertTimeToMeldTimeString(long timeInMillis) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeInMillis);
			return cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
		}

		private Collection<? extends KeyValuePair> getCancelParams(Bundle bundle) {
			// Cancelling requires a reason. It is sent as bem together with the storno action.
			if (!bundle.containsKey("KEY_GRUND")) {
				throw new DevelopingErrorException("Log Tag: " + LOG_TAG_ASYNC + "; Bundle doesn't contain the startTime-key!");
			}
			String reason = bundle.getString("KEY_GRUND");

			List<KeyValuePair> params = new ArrayList<KeyValuePair>();
			
			// Action = Storno
			params.add(new KeyValuePair("aktion", "storno"));
			// Grund der Absage
			params.add(new KeyValuePair("bem", reason));
			
			return params;
		}
		
		private Collection<? extends KeyValuePair> getNoTimeParams() {
			List<KeyValuePair> params = new ArrayList<KeyValuePair>();
			
			// Action = abs
			params.add(new KeyValuePair("aktion", "abs"));
			
			return params;
		}
		
		private Collection<? extends KeyValuePair> getStornoParams() {
			List<KeyValuePair> params = new ArrayList<KeyValuePair>();
			
			// Action = Storno
			params.add(new KeyValuePair("aktion", "storno"));
			
			return params;
		}

		/**
		 * Without a network connection it returns the network error before sending anything.
		 * Credential, I/O and parse exceptions return RESULT_MELDUNG_ERROR without a message, so
		 * the generic failure toast appears. A server error status keeps its message, if
		 * non-empty, for onPostExecute.
		 */
		private int commitMeldung(HiOrgAccountManager accMan, HiOrgAuthType auth, List<KeyValuePair> params, HiOrgDownloader down) {
			int resultCode;
			String message;
			if (down.checkNetworkConnection() == false) {
				resultCode = RESULT_MELDUNG_NETWORK_ERRORK;
			} else {
				StatusObject status;
				try {
					message = down.downloadConvertUrlValidateUser(accMan.getAccount(), auth,
							"/api/app/v1/veranstaltung_meldung.php", params, true);
					Log.d(LOG_TAG_ASYNC, "Meldung server response: " + message);
					
					status = HiOrgParser.parseStatusJson(message);
				} catch (CredentialErrorsException e) {
					Log.e(LOG_TAG, "IOException", e);
					return RESULT_MELDUNG_ERROR;
				} catch (IOException e) {
					Log.e(LOG_TAG, "IOException", e);
					return RESULT_MELDUNG_ERROR;
				} catch (ParseException e) {
					Log.e(LOG_TAG, "IOException", e);
					return RESULT_MELDUNG_ERROR;
				}

				
				if (!status.isError()) {
					resultCode = RESULT_MELDUNG_OK;
				} else {
					if (!status.getMessage().isEmpty()) {
						mErrorMessage = status.getMessage();
					}
					resultCode = RESULT_MELDUNG_ERROR;
				}
			}
			return resultCode;
		}
	}
}

package com.sellatix.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.controller.search.SearchWidgetController;
import com.sellatix.mobile.controller.search.Searchable;
import com.sellatix.mobile.tools.DataTools;

/**
 * Basis der Listen der Hauptansicht (Einsätze, Mitglieder): Fortschrittsanzeige, Leertext,
 * Datenstand, Suche und die Reaktion auf den Sync-Status, den der SyncManager meldet.
 */
public abstract class HiOrgListFragment extends ProgressListFragment implements Searchable {

	public static final String ACTION_SYNC_STATUS_CHANGED = "com.sellatix.mobile.ACTION_SYNC_STATUS_CHANGED";
	public static final String KEY_SYNC_STATUS = "com.sellatix.mobile.KEY_SYNC_STATUS";
	public static final String KEY_SYNC_TYPE = "com.sellatix.mobile.KEY_SYNC_TYPE";

	public interface Callbacks {
		void forceDataSync();
	}

	public enum NoDataSituation {
		NO_DATA_BEFORE_SYNC,
		NO_DATA_AFTER_SYNC,
		NO_SEARCH_RESULT
	}

	private final SearchWidgetController mSearchController = new SearchWidgetController(this);
	private boolean mShowProgressOnNextUpdate = true;
	private boolean mSyncInProgress = false;
	private TextView mTextViewAktuell;
	private TextView mEmptyTextView;

	private final BroadcastReceiver mSyncStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(KEY_SYNC_TYPE, 0) == getSyncType()) {
				syncInProgress(intent.getIntExtra(KEY_SYNC_STATUS, 1) == 0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearchController.onRestoreInstanceState(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mTextViewAktuell = (TextView) view.findViewById(R.id.textViewAktuell);
		mTextViewAktuell.setVisibility(View.VISIBLE);
		mEmptyTextView = (TextView) view.findViewById(android.R.id.empty);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(mSyncStatusReceiver, new IntentFilter(ACTION_SYNC_STATUS_CHANGED));
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mSyncStatusReceiver);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mSearchController.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (menu.findItem(R.id.menu_search) != null) {
			mSearchController.setupSearchWidget(getActivity(), menu, getQueryHint(), true,
					new SearchWidgetController.SetupCallback() {
						@Override
						public void onClose() {
							actionRunListUpdater();
						}
					});
		}
	}

	/**
	 * Übergibt eine Suchanfrage (Intent.ACTION_SEARCH) der Activity an die Liste.
	 */
	public void receiveSearchQuery(Intent intent) {
		mSearchController.receiveSearchQery(intent);
	}

	@Override
	public void onSearchRequest(String query) {
		actionRunListUpdater();
	}

	/**
	 * @return die aktuelle Suche, nie null
	 */
	protected String getSearchQuery() {
		return mSearchController.getSearchQuery();
	}

	protected void activateProgressSpinnerOnNextUpdate(boolean activate) {
		mShowProgressOnNextUpdate = activate;
	}

	/**
	 * Lädt die Liste neu; die Unterklassen laden danach und rufen onListUpdateFinished auf.
	 */
	public void actionRunListUpdater() {
		if (mShowProgressOnNextUpdate && getListAdapter() != null && getListAdapter().isEmpty()) {
			showProgress(true);
		}
	}

	protected void onListUpdateFinished() {
		showProgress(false);
		if (getActivity() == null || getView() == null) return;
		NoDataSituation situation;
		if (!getSearchQuery().isEmpty()) {
			situation = NoDataSituation.NO_SEARCH_RESULT;
		} else if (UserData.get(getActivity()).getLastSync(getSyncType()) == 0) {
			situation = NoDataSituation.NO_DATA_BEFORE_SYNC;
		} else {
			situation = NoDataSituation.NO_DATA_AFTER_SYNC;
		}
		mEmptyTextView.setText(getEmptyText(situation));
	}

	protected String getEmptyText(NoDataSituation type) {
		if (type == NoDataSituation.NO_SEARCH_RESULT) {
			return getString(R.string.empty_text_search, getSearchQuery());
		}
		return getString(R.string.empty_text_list);
	}

	/**
	 * Zeigt während eines Syncs "wird aktualisiert" und lädt die Liste nach dem Sync neu.
	 */
	public void syncInProgress(boolean inProgress) {
		mSyncInProgress = inProgress;
		refreshAktuellText(inProgress);
		if (!inProgress) actionRunListUpdater();
	}

	protected void refreshAktuellText(boolean syncInProgress) {
		if (mTextViewAktuell == null || getActivity() == null) return;
		mTextViewAktuell.setText(syncInProgress || mSyncInProgress ? getString(R.string.datenstand_pending)
				: DataTools.getApproximalTimeString(getActivity(), UserData.get(getActivity()).getLastSync(getSyncType())));
	}

	public abstract int getSyncType();

	public abstract void forceDataSync();

	public abstract CharSequence getQueryHint();
}

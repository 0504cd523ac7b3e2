package com.sellatix.mobile.controller.search;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.storage.SettingsDataSource;

/**
 * Stellt ein Helper-Klasse bereit, das den Such-Widget und die Suche-Logik in den App-Views einbindet.
 * 
 */
public class SearchWidgetController {

	// ##### Konstanten #####
	protected static final String LOG_TAG = SearchWidgetController.class.getName();

	private static final String STATE_SAVED_SEARCH_QUERY = "STATE_SAVED_SEARCH_QUERY";

	// ##### MembersVariables #####
	private Searchable mSearchable;
	private MenuItem mSearchMenuItem;
	private SearchView mSearchView;
	/**
	 * kennzeichnet, ob die Suchen - nach passendem Menü-Eintrag und Suchtext-Vorhanden - aktiviert werden soll und
	 * damit entweder angezeigt oder ausgeführt wird.
	 */
	private boolean mSearchActivated;
	/**
	 * kennzeichnet, ob die Suche momentan aktiv ist oder nicht.
	 */
	private boolean mSearchActive;

	/**
	 * die aktuelle Suchanfrage.
	 */
	private String mSearchQuery;

	/**
	 * die in "onSaveInstanceState" gespeicherte Suche, die zum Wiederherstellen in "onRestoreInstanceState"
	 * verwendet wird.
	 */
	private String mSavedSearchQuery;

	public SearchWidgetController(Searchable searchable) {
		mSearchable = searchable;
	}

	// ##### External Methods #####

	/**
	 * speichert (falls vorhanden) den Suchtext.
	 * 
	 * @param outState
	 *            das Bundle, dass den Status speichern soll.
	 */
	public void onSaveInstanceState(Bundle outState) {
		// Only saves while the widget is expanded, and takes the text shown in the view rather
		// than mSearchQuery.
		if (isSearchActive()) {
			outState.putString(STATE_SAVED_SEARCH_QUERY, mSearchView.getQuery().toString());
		}
	}

	/**
	 * stellt den verteckten Suchtext für die Suche wieder her.
	 * 
	 * @param inState
	 *            das Bundle, dass die benötigten Daten liefert.
	 */
	public void onRestoreInstanceState(@Nullable Bundle inState) {
		// A null bundle or a missing key leaves the saved query as it was. The restored text is
		// applied only by openSearchWidget.
		if (inState != null) {
			if (inState.containsKey(STATE_SAVED_SEARCH_QUERY)) {
				mSavedSearchQuery = inState.getString(STATE_SAVED_SEARCH_QUERY);
			}
		}
	}

	public String getSearchQuery() {
		// Never returns null, so callers can test isEmpty() directly.
		return mSearchQuery == null ? "" : mSearchQuery;
	}

	public boolean isSearchActivated() {
		return mSearchActivated;
	}

	public boolean isSearchActive() {
		return mSearchActive;
	}

	public void receiveSearchQery(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			mSearchQuery = intent.getStringExtra(SearchManager.QUERY);
			Log.d(LOG_TAG, "SearchQuery received: " + mSearchQuery);
			mSearchable.onSearchRequest(mSearchQuery);

			/*
			 * da sich die mSearchQuery bei einer Neuerzeugung der Activity wiederherstellt, ist sicher zu stellen, das
			 * die Suchanfrage gelöscht wird.
			 */
			intent.removeExtra(SearchManager.QUERY);
		}
	}

	/**
	 * Requires a menu that contains R.id.menu_search with a SearchView as its action view.
	 * Otherwise the casts and calls below throw.
	 */
	public void setupSearchWidget(Activity activity, Menu menu, CharSequence queryHint, boolean searchActivated,
			final SetupCallback callback) {

		Log.d(LOG_TAG, "##### setupSearchWidget called #####");

		mSearchActivated = searchActivated;

		// inflate filter menu item
		mSearchMenuItem = menu.findItem(R.id.menu_search);
		SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

		mSearchView = (SearchView) mSearchMenuItem.getActionView();
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

		if (queryHint != null) {
			mSearchView.setQueryHint(queryHint);
		}

		// A query that survived recreation reopens the widget with its text, but setQuery(...,
		// false) does not submit it again.
		if (!getSearchQuery().isEmpty()) {
			expandActionView(mSearchMenuItem, true);
			mSearchView.setQuery(getSearchQuery(), false);
		}

		// ##### OnCloseListener für Filter #####
		handleSearchOnClose(mSearchView, menu.findItem(R.id.menu_search), callback);

		// workaround for searchviewbox -> should be done better
		SettingsDataSource setdb = new SettingsDataSource(activity);
		// Only the HiOrgAppTheme gets its own background on the platform search plate, which is
		// looked up by resource name.
		if (setdb.getThemeRessouceId() == R.style.HiOrgAppTheme) {
			int search_plate_id = mSearchView.getContext().getResources()
					.getIdentifier("android:id/search_plate", null, null);
			View searchPlateView = mSearchView.findViewById(search_plate_id);
			searchPlateView.setBackgroundResource(R.drawable.hiorgapptheme_textfield_searchview_holo_light);
		}
		// Done last so the item is hidden whenever search is not activated, even if a query was
		// restored above.
		mSearchMenuItem.setVisible(searchActivated);
	}

	// ##### Internal Methods #####

	private void handleSearchOnClose(SearchView searchView, MenuItem searchItem, final SetupCallback callback) {
		final int apiLevel = Build.VERSION.SDK_INT;

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			public boolean onClose() {
				Log.d(LOG_TAG, "onClose");
				// only used for older versions, newer one is done by OnActionExpandListener
				if (apiLevel < 14) {
					mSearchQuery = "";
					callback.onClose();
				}
				return true;
			}
		});

		if (apiLevel >= 14) {
			handleSearchOnCloseNewApi(searchItem, callback);
		}
	}

	@TargetApi(14)
	private void handleSearchOnCloseNewApi(MenuItem searchItem, final SetupCallback callback) {
		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				Log.d(LOG_TAG, "actionExpand...");
				mSearchActive = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				// The callback runs before the flag and query are reset, so it still sees the old
				// query and an active search.
				Log.d(LOG_TAG, "actionCollapse...");
				callback.onClose();
				mSearchActive = false;
				mSearchQuery = "";
				return true;
			}
		});
	}

	private void expandActionView(MenuItem menuItem, boolean expand) {
		// Below API 14 the expand and collapse go through MenuItemCompat, from 14 on through the
		// platform MenuItem methods.
		if (Build.VERSION.SDK_INT < 14) {
			expandActionViewOldApi(menuItem, expand);
		} else {
			expandActionViewNewApi(menuItem, expand);
		}
	}

	@TargetApi(14)
	private void expandActionViewNewApi(MenuItem menuItem, boolean expand) {
		if (expand) {
			menuItem.expandActionView();
		} else {
			menuItem.collapseActionView();
		}

	}

	private void expandActionViewOldApi(MenuItem menuItem, boolean expand) {
		if (expand) {
			MenuItemCompat.expandActionView(menuItem);
		} else {
			MenuItemCompat.collapseActionView(menuItem);
		}

	}

	/**
	 * With resetSearchQuery false, the current text is kept in mSavedSearchQuery for
	 * openSearchWidget, which needs setupSearchWidget to have run first because mSearchView is
	 * read without a null check.
	 */
	public void closeSearchWidget(boolean resetSearchQuery) {
		if (resetSearchQuery) {
			mSearchQuery = "";
		} else {
			mSavedSearchQuery = mSearchView.getQuery().toString();
		}

		if (mSearchMenuItem != null) {
			expandActionView(mSearchMenuItem, false);
		}
	}

	public void openSearchWidget() {
		// Does nothing unless a non-empty saved query exists and search is activated. Submitting
		// with true reruns the search, and resetting the saved text to "" makes a second call a
		// no-op.
		if (mSearchMenuItem != null && mSavedSearchQuery != null && !mSavedSearchQuery.isEmpty() && isSearchActivated()) {
			expandActionView(mSearchMenuItem, true);
			mSearchView.setQuery(mSavedSearchQuery, true);
			mSavedSearchQuery = "";
		}
	}

	/**
	 * Definiert die Callback-Schnittstelle für die Aufrufen, die beim Initialisieren des Such-Widget durchgeführt
	 * werden.
	 * 
	 */
	public interface SetupCallback {

		/**
		 * Aufruf, die gemacht wird, wenn der Such-Widget geschlossen wird und damit die Suche deaktivert (aber nicht
		 * abgebrochen) wird.
		 */
		void onClose();

	}
}

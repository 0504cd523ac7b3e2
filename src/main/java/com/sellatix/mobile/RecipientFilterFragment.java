/*
 * Lets the user edit a RecipientFilter taken from the fragment arguments, changing that same
 * object in place. Two observable min/max controllers cover the qualification and distance ranges,
 * and their observers copy each new selection into the filter. Groups appear as checkable rows
 * under a "select all" title row, and that title row is kept checked exactly when every group row
 * below it is checked. The group list comes from the filter if it has one, or otherwise from a
 * database query on a background thread. finishAndReturnFilter passes the filter to the host
 * activity through Callbacks, which onAttach requires the host to implement.
 */
package com.sellatix.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.sellatix.mobile.adapters.RecipientFilterArrayAdapter;
import com.sellatix.mobile.adapters.RecipientFilterListItem;
import com.sellatix.mobile.adapters.RecipientFilterMinMaxUIController;
import com.sellatix.mobile.data.DistMapModel;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.data.QualMapModel;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.storage.DistDataSource;
import com.sellatix.mobile.storage.HiOrgDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.storage.QualDataSource;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A fragment showing the options of a <code>RecipientFilter</code>:
 * qualification and distance ranges and the selectable groups.
 * It is contained in a {@link RecipientFilterActivity}.
 * 
 */
public class RecipientFilterFragment extends ListFragment {
	
	public static final String ARG_FILTER = "ARG_FILTER";
	/**
	 * Uses the activity's class name, so log lines from this fragment appear under
	 * RecipientFilterActivity's tag.
	 */
	protected static final String LOG_TAG = RecipientFilterActivity.class.getName();

	/**
	 * Observers, clicks and addGroupList all change this object in place; finishAndReturnFilter
	 * returns it, or returns the previous filter that replaces it.
	 */
	private RecipientFilter mFilter;
	
	private Callbacks mCallback;
	private HiOrgOrmDbHelper mDbHelper; 
	private RecipientFilterArrayAdapter mListAdapter;
	private RecipientFilterMinMaxUIController<QualMapModel> mQualMinMaxUIController;
	private RecipientFilterMinMaxUIController<DistMapModel> mDistMinMaxUIController;

	/**
	 * Runs when the qualification controller notifies. If the controller has no entries, its row
	 * is removed from the list. Otherwise the selected max and then min are copied into the
	 * filter.
	 */
	private Observer mQualMinMaxUIObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			if (mQualMinMaxUIController.isListEmpty()) {
				mListAdapter.removeQualiItem();
			} else {
				mFilter.setQualMax(mQualMinMaxUIController.getSelectedMax());
				mFilter.setQualMin(mQualMinMaxUIController.
						getSelectedMin());
			}
		}};
		
	private Observer mDistMinMaxUIObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			if (mDistMinMaxUIController.isListEmpty()) {
				mListAdapter.removeDistItem();
			} else {
				mFilter.setDistMax(mDistMinMaxUIController.getSelectedMax());
				mFilter.setDistMin(mDistMinMaxUIController.getSelectedMin());
			}
		}};

	/**
	 * {@inheritDoc}
	 * Read the Filter from the arguments, create the min/max controllers
	 * for qualification and distance and set the list adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey(ARG_FILTER)) {
				// Load the Filter specified by the fragment
				// arguments.
				mFilter = (RecipientFilter) getArguments().getSerializable(ARG_FILTER);
			}
		}
		// The controllers below read the filter's bounds, so a missing ARG_FILTER argument stops
		// the fragment here.
		if (mFilter == null) {
			throw new IllegalStateException(LOG_TAG + ": RecipientFilter is null");
		}
		
		mDbHelper = new HiOrgOrmDbHelper(getActivity());
		mQualMinMaxUIController = new RecipientFilterMinMaxUIController<QualMapModel>(getActivity(), 
				new QualDataSource(getActivity(), mDbHelper), mFilter.getQualMin(), mFilter.getQualMax());
		mDistMinMaxUIController = new RecipientFilterMinMaxUIController<DistMapModel>(getActivity(), 
				new DistDataSource(getActivity(), mDbHelper), mFilter.getDistMin(), mFilter.getDistMax());
		// Observers are registered here and removed in onDetach, so controller changes reach
		// mFilter only between these two points.
		mQualMinMaxUIController.addObserver(mQualMinMaxUIObserver);
		mDistMinMaxUIController.addObserver(mDistMinMaxUIObserver);
		
		mListAdapter = new RecipientFilterArrayAdapter(getActivity());
		setListAdapter(mListAdapter);
		
	}
	
	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Multiple choice mode lets each group row and the title row keep their own checked state,
		// which setItemChecked and isItemChecked rely on.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setEmptyText(getString(R.string.filter_empty_text));
		setListShown(true);
		
		
		// Only show the Qualification option, if the list is not empty 
		if (!mQualMinMaxUIController.isListEmpty())
			mListAdapter.addQualiItem(mQualMinMaxUIController);
		// Only show the Distance option if the list is not empty
		if (!mDistMinMaxUIController.isListEmpty())
			mListAdapter.addDistItem(mDistMinMaxUIController);
		
		
		// A filter with no groups gets them from the database asynchronously. Otherwise its stored
		// list is shown and its selected groups are checked again.
		if (mFilter.getAllGroups().isEmpty()) {
			loadGroupList();
		} else {
			addGroupList(mFilter.getAllGroups());
			setPreviousSelectedGroups();
		}
		
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implements Fragments callback interface!");
		}
		mCallback = (Callbacks) activity;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onDetach() {
		super.onDetach();
		mQualMinMaxUIController.deleteObserver(mQualMinMaxUIObserver);
		mDistMinMaxUIController.deleteObserver(mDistMinMaxUIObserver);
		mCallback = null;
	}
	
	protected RecipientFilter getFilter() {
		return mFilter;
	}

	private void setPreviousSelectedGroups() {
		for(GroupMapModel selectedModel : mFilter.getSelectedGroups()) {
			// The row is found by comparing a new list item that wraps the model, so this depends
			// on RecipientFilterListItem equality.
			int position = mListAdapter.getPosition(new RecipientFilterListItem(selectedModel));
			getListView().setItemChecked(position, true);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row's checked state read here is used as the new selection. Rows that are not
		// CheckedTextView, such as the min/max rows, skip the switch but still refresh the title
		// row.
		if (v instanceof CheckedTextView) {
			boolean checked = ((CheckedTextView)v).isChecked();
			RecipientFilterListItem item = mListAdapter.getItem(position);
			
			switch (item.getType()) {
			case GROUP_ITEM:
				if (checked) {
					mFilter.addToSelectedGroups(item.getGroupModel());
				} else {
					mFilter.removeFromSelectedGroups(item.getGroupModel()); 
				}
				break;
			case TITLE_SELECT_ALL:
				selectAll(checked, position);
				break;
			default:
				throw new IllegalStateException("RecipientListItem.Type unknown: " + item.getType());
			}
		}
		checkAllGroupItemsSelected();
	}

	/**
	 * Starts at the row after the title and stops at the first row that is not a group. Example:
	 * title at 2, groups at 3 to 5, another row type at 6, so only rows 3, 4 and 5 change.
	 */
	private void selectAll(boolean select, int startIndex) {
		for (int i = startIndex + 1; i < getListView().getCount(); i++) {
			RecipientFilterListItem listItem = mListAdapter.getItem(i);
			if (listItem.getType().equals(RecipientFilterListItem.Type.GROUP_ITEM)) {
				getListView().setItemChecked(i, select);
				if (select) {
					mFilter.addToSelectedGroups(listItem.getGroupModel());
				} else {
					mFilter.removeFromSelectedGroups(listItem.getGroupModel());
				}
			} else {
				break;
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Counts checked rows in the group block after the title row. Example: 3 of 3 checked sets the
	 * title row checked, and 2 of 3 clears it. An empty block gives 0 == 0, which also counts as
	 * all selected.
	 */
	private void checkAllGroupItemsSelected() {
		int pos = mListAdapter.getGroupTitlePosition();
		if (pos != -1) {
			int anzSelected = 0;
			int anzGes = 0;
			for(int i = pos + 1; i < mListAdapter.getCount(); i++) {
				RecipientFilterListItem listItem = mListAdapter.getItem(i);
				if (listItem.getType().equals(RecipientFilterListItem.Type.GROUP_ITEM)) {
					if (getListView().isItemChecked(i)) anzSelected++;
					anzGes++;
				} else {
					break;
				}
			}
			boolean allSelected = anzSelected == anzGes;
			getListView().setItemChecked(pos, allSelected);
		}
	}
	
	private void loadGroupList() {
		// Keeping the activity in a local lets the worker thread post back to the UI thread even
		// if getActivity() later returns null.
		final Activity activity = getActivity();
		if (activity == null) return;

		Dao<GroupMapModel, Long> groupDao = mDbHelper
				.createGroupMapModelDAO();
		final HiOrgDataSource<GroupMapModel, Long> dataSource = 
				new HiOrgDataSource<GroupMapModel, Long>(getActivity(), mDbHelper, groupDao);
		
		Thread t = new Thread(new Runnable() {
			public void run() {

				final ArrayList<GroupMapModel> groupList = new ArrayList<GroupMapModel>();
				
				try {
					 // UPPER(name) makes the order by name ignore letter case. If the query fails,
					 // the error is logged, the list stays empty and nothing is posted.
					 groupList.addAll(dataSource.queryForAll("UPPER(name) ASC"));
					
				} catch (SQLException e) {
					Log.e(LOG_TAG, "SQLException", e);
				} 

				if (!groupList.isEmpty()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Skips the update if the fragment's view is gone by the time the
							// query finishes.
							if (getView() == null) return;
							addGroupList(groupList);
						}
					});
				}
			}
		});
		t.start();
	}
	
	protected void addGroupList(List<GroupMapModel> groupList) {
		// Stores the list in the filter, so a filter that carries groups skips the database query
		// in onActivityCreated.
		mFilter.setAllGroups(groupList);
		
		
		mListAdapter.addGroupList(groupList);
		setPreviousSelectedGroups();
		checkAllGroupItemsSelected();
		mListAdapter.notifyDataSetChanged();
	}
	
	public void finishAndReturnFilter() {
		Log.d(LOG_TAG, "##### GroupBitmask selected: " + mFilter.getGroupBitmask() + " #####");
		// Both the save path and the cancel path mark the filter as non-default.
		// RecipientFilterActivity.onBackPressed checks this flag. If the fragment is detached,
		// mCallback is null and nothing is returned.
		mFilter.setDefaultFilter(false);
		if (mCallback != null) {
			mCallback.returnFilter(mFilter);
			mCallback.finish();
		}
	}
	
	public void finishAndReturnFilter(RecipientFilter mPreviousFilter) {
		// Replaces the edited filter with the caller's previous copy, then returns it through the
		// same path as a save.
		mFilter = mPreviousFilter;
		finishAndReturnFilter();
	}
	
	public interface Callbacks {
		/**
		 * Callback of the filter fragment to call the activity to return the
		 * selected filter
		 * 
		 * @param filter
		 */
		public void returnFilter(RecipientFilter filter);
		/**
		 * Has the same signature as Activity.finish(), so a host activity meets this part of the
		 * interface without extra code.
		 */
		public void finish();
	}
	

}

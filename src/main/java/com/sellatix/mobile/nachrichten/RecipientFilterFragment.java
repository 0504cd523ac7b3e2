/*
 * Shows the groups of a RecipientFilter as a multiple-choice list, with a select-all title row
 * above the group rows, and writes every check change straight into the filter object. The filter
 * comes from the fragment arguments. If the filter already holds groups they are reused; otherwise
 * they are queried on a background thread and then stored in the filter. After each click the
 * title row's check is recomputed from the group rows. The hosting activity must implement
 * Callbacks, through which finishAndReturnFilter hands over the filter and closes the screen.
 */
package com.sellatix.mobile.nachrichten;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.RecipientFilterArrayAdapter;
import com.sellatix.mobile.adapters.RecipientFilterListItem;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.storage.queries.QueryGruppen;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Eine Nutzeroberfläche zum Ansehen und Ändern von bestimmten Filter,
 * die beim Abfragen von Nachrichten verwendet werden sollen.
 * Aktuell sind nur Gruppen als Filter gedacht.
 *
 * Die Aktivität, welche dieses Fragment anzeigt, muss sicherstellen,
 * dass das übergebene Serializable/Parcelable Objekt nicht null ist.
 */
public class RecipientFilterFragment extends ListFragment {
    /**
     * Uses the activity's class name, so log lines from both classes share one tag.
     */
    protected static final String LOG_TAG = RecipientFilterActivity.class.getName();

    /** Der Key, der im Bundle verwendet wird, um den aktuellen Filter zu übergeben. */
    public static final String ARG_FILTER = "ARG_FILTER";
    /**
     * Read from the arguments; the list edits this object in place, and the activity reads it back
     * through getFilter.
     */
    private RecipientFilter mFilter;
    
    /**
     * Null while detached, which turns finishAndReturnFilter into a no-op.
     */
    private Callbacks mCallback;

    private HiOrgOrmDbHelper mDbHelper;
    private RecipientFilterArrayAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(
                RecipientFilterFragment.ARG_FILTER))
        {
            mFilter = (RecipientFilter) getArguments()
                    .getSerializable(RecipientFilterFragment.ARG_FILTER);
        }

        // Fails early instead of at first use, since almost every method dereferences mFilter.
        if (mFilter == null) {
            throw new IllegalStateException(LOG_TAG + ": RecipientFilter is null");
        }

        mDbHelper = new HiOrgOrmDbHelper(getActivity());
        mListAdapter  = new RecipientFilterArrayAdapter(getActivity());
        setListAdapter(mListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Multiple choice lets the ListView toggle each row's check itself before onListItemClick
        // runs.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        setEmptyText(getString(R.string.filter_empty_text));
        setListShown(true);

        // An empty group list means nothing is cached yet; a filter that already holds groups
        // skips the database query.
        if(mFilter.getAllGroups().isEmpty()){
            loadGroupList();
        } else {
            addGroupList(mFilter.getAllGroups());
            setPreviousSelectedGroups();
        }

        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implements Fragments callback interface!");
        }

        mCallback = (Callbacks) activity;
    }

    /**
     * Resets callback reference when Fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    protected RecipientFilter getFilter(){
        return mFilter;
    }

    private void setPreviousSelectedGroups(){
        for(GroupMapModel selectedModel : mFilter.getSelectedGroups()){
            // Looks up the row by a new list item wrapping the model, so the match depends on the
            // adapter finding an equal item.
            int position = mListAdapter.getPosition(new RecipientFilterListItem(selectedModel));
            getListView().setItemChecked(position, true);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (v instanceof CheckedTextView) {
            // The ListView has already toggled the row, so this is the new state, not the state
            // before the tap.
            boolean checked = ((CheckedTextView) v).isChecked();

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
                    // alle Gruppen selektieren bzw. alle deselektieren
                    selectAll(checked, position);
                    break;
                default:
                    // Any type other than a group row or the select-all title is rejected.
                    throw new IllegalStateException("RecipientListItem.Type unknown: "
                            + item.getType());
            }
        }

        // Runs after every click, including a title click, so the title row ends up checked only
        // when all groups are.
        checkAllGroupItemsSelected();
    }

    private void selectAll(boolean select, int startIndex) {
        // Walks the rows after the title and stops at the first non-group row; for example, title
        // at 0, groups at 1 to 3 and another row at 4 touches only rows 1 to 3.
        for (int i = startIndex + 1; i < getListView().getCount(); i++) {
            RecipientFilterListItem listItem = mListAdapter.getItem(i);
            if (!listItem.getType().equals(RecipientFilterListItem.Type.GROUP_ITEM)) {
                break;
            }

            getListView().setItemChecked(i, select);

            if (select) {
                mFilter.addToSelectedGroups(listItem.getGroupModel());
            } else {
                mFilter.removeFromSelectedGroups(listItem.getGroupModel());
            }
        }

        mListAdapter.notifyDataSetChanged();
    }

    private void checkAllGroupItemsSelected() {
        int pos;
        int anzGes = 0;
        int anzSelected = 0;

        // -1 means there is no group title row, and then nothing changes.
        if ((pos = mListAdapter.getGroupTitlePosition()) != -1) {
            for (int i = pos + 1; i < mListAdapter.getCount(); i++) {
                RecipientFilterListItem listItem = mListAdapter.getItem(i);
                if (!listItem.getType().equals(RecipientFilterListItem.Type.GROUP_ITEM)) {
                    break;
                }

                if (getListView().isItemChecked(i)) {
                    anzSelected++;
                }
                anzGes++;
            }

            // For example, 2 of 3 groups checked leaves the title unchecked; with no group rows
            // after the title both counts are 0 and the title is checked.
            boolean groupSelectionChecked = anzSelected == anzGes;
            getListView().setItemChecked(pos, groupSelectionChecked);

        }
    }

    private void loadGroupList(){
        final Activity activity = getActivity();
        if(activity != null){
            final QueryGruppen queryGruppen = new QueryGruppen(getActivity());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<GroupMapModel> groupList = new ArrayList<GroupMapModel>();
                    try {
                        // A failed query is only logged; the list stays empty and nothing is
                        // posted, so the empty text stays visible.
                        groupList.addAll(queryGruppen.queryGruppenListe());
                    } catch (SQLException e) {
                        Log.e(LOG_TAG, "SQLException", e);
                    }

                    if(!groupList.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The query may finish after the fragment's view is gone; updating
                                // the list then would touch a destroyed ListView.
                                if (getView() == null) return;
                                addGroupList(groupList);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    protected void addGroupList(List<GroupMapModel> groupList){
        // Caching the groups in the filter means a later onActivityCreated with this filter skips
        // the query.
        mFilter.setAllGroups(groupList);
        mListAdapter.addGroupList(groupList);
        // Check states are re-applied only now, because row positions are unknown before the
        // adapter holds the groups.
        setPreviousSelectedGroups();
        checkAllGroupItemsSelected();
        mListAdapter.notifyDataSetChanged();
    }

    public void finishAndReturnFilter(){
        Log.d(LOG_TAG, "##### GroupBitmask selected: "
                + mFilter.getGroupBitmask() + " #####");
        // Any filter returned from this screen is no longer marked default, including the snapshot
        // passed on cancel.
        mFilter.setDefaultFilter(false);
        if (mCallback != null) {
            mCallback.returnFilter(mFilter);
            mCallback.finish();
        }
    }

    public void finishAndReturnFilter(RecipientFilter mPreviousFilter) {
        // Replaces the edited filter with the given one, so that object, not the edits, becomes
        // the result.
        mFilter = mPreviousFilter;
        finishAndReturnFilter();
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of events of
     * fragment.
     */
    public interface Callbacks {
        void returnFilter(RecipientFilter filter);
        /**
         * Matches Activity.finish, so the activity implements it without extra code.
         */
        void finish();
    }
}

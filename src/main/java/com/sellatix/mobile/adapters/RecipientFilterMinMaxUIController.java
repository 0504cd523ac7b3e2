/*
 * Loads every ItemModel row from the data source on a background thread and fills two spinner
 * adapters so the user can pick a lower and an upper bound of a range. The min adapter gets an
 * extra "none" entry at index 0, while the max adapter holds only real items. Choosing a min
 * rebuilds the max list so it starts at the chosen item, and each selection change notifies
 * Observers. Spinners may be attached before or after loading finishes, because both the attach
 * methods and the load step reapply the stored selection once both the spinner and the selection
 * exist.
 */
package com.sellatix.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.sellatix.mobile.R;
import com.sellatix.mobile.storage.HiOrgDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * Steuert die UI für das Bereichsfilter für Min und Max.
 *
 * Adapter und Selection-Listener für Min und Max werden geholt
 * View-Referenzen werden gesetzt
 * ItemModel-Werte werden geholt
 */
public class RecipientFilterMinMaxUIController<ItemModel> extends Observable {
    private static final String LOG_TAG = RecipientFilterMinMaxUIController.class.getName();

    /**
     * Wraps one adapter row, either a real item or the "none" row, so both kinds can share one
     * ArrayAdapter and be found again with getPosition.
     */
    protected class ListItem {

        /**
         * A null item produces the EMPTY kind, so a null default min turns into the "none" row
         * rather than leaving the selection unset.
         */
        public ListItem(ItemModel item) {
            if (item == null) {
                mType = ListItemType.EMPTY;
            } else {
                mType = ListItemType.ITEM;
            }
            mItem = item;
        }

        public ListItem() {
            mItem = null;
            mType = ListItemType.EMPTY;
        }

        public ItemModel getItemModel() {
            return mItem;
        }

        @Override
        public String toString() {
            // The spinner shows this text, so the EMPTY row takes its label from a string resource
            // held by the outer controller's context.
            switch (mType) {
                case ITEM:
                    return mItem.toString();
                case EMPTY:
                    return mContext.getString(R.string.filter_range_none);
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            // getPosition relies on this method, so a stored selection is found again through an
            // equal row rather than the identical object.
            if(!(o instanceof RecipientFilterMinMaxUIController.ListItem)) return super.equals(o);

            if(!this.mType.equals(((ListItem) o).mType)) return false;

            switch (this.mType) {
                case EMPTY:
                    // Any two EMPTY rows count as equal, which lets a freshly built "none" default
                    // match the adapter's single "none" row.
                    result = true;
                    break;
                case ITEM:
                    result = this.getItemModel().equals(((ListItem) o).getItemModel());
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return result;
        }

        private final ItemModel mItem;
        private final ListItemType mType;
    }

    private enum ListItemType {
        ITEM,
        EMPTY
    }

    private Context mContext;
    /**
     * Set only when the query returns no rows; read through isListEmpty.
     */
    private boolean mListEmpty = false;

    public RecipientFilterMinMaxUIController(Activity activity, final HiOrgDataSource<ItemModel, Long> dataSource)  {
        initialize(activity, dataSource);
    }

    /**
     * The defaults are stored before loading starts, and the load step only fills in a min or max
     * that is still null, so these defaults take precedence. A null defaultMin still becomes the
     * "none" row, whereas a null defaultMax is ignored and the last item is used instead.
     */
    public RecipientFilterMinMaxUIController(final Activity activity, final HiOrgDataSource<ItemModel, Long> dataSource, ItemModel defaultMin, ItemModel defaultMax) {
        this.setSelectedMin(defaultMin);
        this.setSelectedMax(defaultMax);

        initialize(activity, dataSource);
    }


    private void initialize(final Activity activity, final HiOrgDataSource<ItemModel, Long> dataSource) {
        mContext = activity;
        mMinAdapter = new ArrayAdapter<ListItem>(activity, android.R.layout.simple_spinner_item);
        mMinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mMaxAdapter = new ArrayAdapter<ListItem>(activity, android.R.layout.simple_spinner_item);
        mMaxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Rows are ordered by map_id ascending, so index 0 is the lowest bound and the
                    // last index is the highest.
                    List<ItemModel> dataList = dataSource.queryForAll("map_id ASC");
                    if (dataList.isEmpty()) {
                        // With no rows, the adapters stay empty and Observers are told on this
                        // background thread, not the UI thread.
                        mListEmpty = true;
                        notifyObservers();
                        return;
                    }

                    mItems = new ArrayList<ListItem>();
                    for (ItemModel itemModel : dataList) {
                        mItems.add(new ListItem(itemModel));
                    }

                    // Adapter changes and spinner selection run on the UI thread because the
                    // adapters back visible spinners.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The "none" row goes first, which shifts every real item in the min
                            // adapter one index above its place in mItems.
                            mMinAdapter.add(new ListItem());
                            mMinAdapter.addAll(mItems);
                            mMaxAdapter.addAll(mItems);

                            if(mItems.size() > 0) {
                                if (mSelectedMin == null) {
                                    mSelectedMin = mItems.get(0);

                                }
                                if (mSelectedMax == null) {
                                    mSelectedMax = mItems.get(mItems.size() - 1);
                                }
                            }

                            setMinSelectedState();
                            setMaxSelectedState();
                        }
                    });

                }catch(SQLException e) {
                    Log.e(LOG_TAG, "SQLException", e);
                }

            }
        });
        thread.start();
    }

    /**
     * Holds the real items only, without the "none" row, in map_id order; the min listener slices
     * it to rebuild the max list.
     */
    private List<ListItem> mItems;

    public ItemModel getSelectedMin() {
        // Returns null when the "none" row is selected, because that row holds no item.
        return mSelectedMin.getItemModel();
    }

    private void setSelectedMin(ItemModel selectedMin) {
        this.mSelectedMin = new ListItem(selectedMin);
    }

    public ItemModel getSelectedMax() {
        return mSelectedMax.getItemModel();
    }

    private void setSelectedMax(ItemModel selectedMax) {
        if(selectedMax != null) {
            this.mSelectedMax = new ListItem(selectedMax);
        }
    }

    private ListItem mSelectedMin;

    private ListItem mSelectedMax;

    private ArrayAdapter<ListItem> mMinAdapter;

    private ArrayAdapter<ListItem> mMaxAdapter;

    public SpinnerAdapter getAdapterMin() {
        return mMinAdapter;
    }

    public SpinnerAdapter getAdapterMax() {
        return mMaxAdapter;
    }

    private AdapterView.OnItemSelectedListener mOnItemSelectedListenerMin = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            mSelectedMin = mMinAdapter.getItem(pos);

            mMaxAdapter.clear();

            // Min position pos maps to mItems index pos-1 because of the "none" row, so the max
            // list starts at the chosen min item. For example, picking min position 3 keeps mItems
            // from index 2 onward, while position 0 ("none") keeps all of them.
            List<ListItem> addItems = mItems.subList((pos == 0 ? pos : pos - 1), mItems.size());
            mMaxAdapter.addAll(addItems);
            // When the previous max is no longer in the rebuilt list, its first entry becomes the
            // max.
            int maxPos = mMaxAdapter.getPosition(mSelectedMax);
            if (maxPos < 0 && !mMaxAdapter.isEmpty()) {
                maxPos = 0;
                mSelectedMax = mMaxAdapter.getItem(0);
            }
            mSpinnerMax.setSelection(maxPos);
            mMaxAdapter.notifyDataSetChanged();

            notifyObservers();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener mOnItemSelectedListenerMax = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Changing the max does not limit the min list; only a min change rebuilds the other
            // spinner.
            mSelectedMax = mMaxAdapter.getItem(pos);

            notifyObservers();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public AdapterView.OnItemSelectedListener getOnItemSelectedListernerMin() {
        return mOnItemSelectedListenerMin;
    }

    public AdapterView.OnItemSelectedListener getOnItemSelectedListernerMax() {
        return mOnItemSelectedListenerMax;
    }

    public void setSpinnerMin(Spinner spinnerMin) {
        mSpinnerMin = spinnerMin;
        // Applies a selection that was loaded before this spinner was attached; if nothing is
        // loaded yet, the load step applies it later.
        setMinSelectedState();
    }

    public void setSpinnerMax(Spinner spinnerMax) {
        mSpinnerMax = spinnerMax;
        setMaxSelectedState();
    }

    private Spinner mSpinnerMin;

    private Spinner mSpinnerMax;

    private void setMaxSelectedState() {
        if (mSelectedMax != null && mSpinnerMax != null) {
            int pos = mMaxAdapter.getPosition(mSelectedMax);
            mSpinnerMax.setSelection(pos);
        }
    }

    private void setMinSelectedState() {
        if (mSelectedMin != null && mSpinnerMin != null) {
            int pos = mMinAdapter.getPosition(mSelectedMin);
            mSpinnerMin.setSelection(pos);
        }
    }

    @Override
    public void notifyObservers() {
        // Observable only calls its Observers after setChanged, so marking the change here makes
        // every call reach them.
        setChanged();
        super.notifyObservers();
    }

    public boolean isListEmpty() {
        return mListEmpty;
    }
}

/*
 * Lists CustomViewListItem objects, each supplying its own layout, its own view holder and its own
 * binding in initView. addAll replaces the whole list, while add, clear and removeItemByTag change
 * it in place and refresh the view. addAll, add and clear first check that they run on the main
 * thread. Items are found by their Tag through a linear scan.
 */
package com.sellatix.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellatix.mobile.tools.ThreadPreconditions;
import com.sellatix.mobile.ui.detaillist.CustomViewListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter für {@link CustomViewListItem}s, die jeweils ihr eigenes Layout und ihren eigenen ViewHolder mitbringen.
 */
public class MultiViewsArrayAdapter extends BaseAdapter {
    private static final String LOG_TAG = MultiViewsArrayAdapter.class.getSimpleName();
    /**
     * Starts as the immutable empty list; add switches to an ArrayList on the first insertion.
     */
    private List<CustomViewListItem> mListItems = Collections.emptyList();
    private final LayoutInflater mInflater;
    private final Context mContext;

    public MultiViewsArrayAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int pos) {
        // The view type is delegated to the item at that position.
        return getItem(pos).getItemViewType();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        CustomViewListItem eintrag = getItem(pos);
        View view;
        Object holder;

        // A new view and holder are made only when nothing is recycled; otherwise the holder is
        // taken from the recycled view's tag.
        if(convertView == null) {
            view = mInflater.inflate(eintrag.getLayoutResource(), parent, false);
            holder = eintrag.getViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = view.getTag();
        }
        // The item binds its data into the holder on every call, new or recycled.
        eintrag.initView(holder, getContext());

        return view;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    public Context getContext() {
        return mContext;
    }

    public void addAll(List<CustomViewListItem> list) {
        ThreadPreconditions.checkOnMainThread();
        // The given list object itself is kept, so later add, remove and clear calls change the
        // caller's list.
        mListItems = list;
        notifyDataSetChanged();
    }

    public void add(CustomViewListItem item) {
        ThreadPreconditions.checkOnMainThread();
        // True for any empty list, so an empty list set by addAll is also replaced by a fresh
        // ArrayList here.
        if (mListItems.equals(Collections.emptyList())) {
            mListItems = new ArrayList<>();
        }
        mListItems.add(item);
        notifyDataSetChanged();
    }

    public void removeItemByTag(CustomViewListItem.Tag tag) {
        int pos = getPositionByTag(tag);
        // getPositionByTag throws IndexOutOfBoundsException when the tag is absent, so nothing is
        // removed then.
        mListItems.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CustomViewListItem getItem(int position) {
        return mListItems.get(position);
    }

    public CustomViewListItem findItemByTag(CustomViewListItem.Tag tag) {
        return getItem(getPositionByTag(tag));
    }

    /**
     *
     * @return Die Position des Items mit dem übergebenen Tag.
     * @throws IndexOutOfBoundsException Falls der Tag nicht im Array vorkommt.
     */
    public int getPositionByTag(CustomViewListItem.Tag tag) {
        int count = 0;
        // The first item whose tag is non-null and equals the given tag wins; items with a null
        // tag never match.
        for (CustomViewListItem item : mListItems) {
            if(item.getTag() != null && item.getTag().equals(tag))
                return count;
            count++;
        }
        throw new IndexOutOfBoundsException("Tag " + tag + " wurde nicht gefunden.");
    }

    public void clear() {
        ThreadPreconditions.checkOnMainThread();
        mListItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions past the end report false instead of throwing.
        return position < mListItems.size() && getItem(position).isEnabled();
    }

}

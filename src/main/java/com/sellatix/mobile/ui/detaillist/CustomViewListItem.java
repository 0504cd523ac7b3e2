package com.sellatix.mobile.ui.detaillist;

import android.content.Context;
import android.view.View;

/**
 * Basisklasse fuer Eintraege einer Liste mit eigenen Row-Layouts. Jeder
 * Eintrag liefert sein Layout, seinen ViewHolder und befuellt die View selbst.
 */
public abstract class CustomViewListItem {
	/**
	 * Kapselt eventuelle Unterscheidungsbedingungen der Row
	 * 
	 */
	public static interface Tag {
	}

	/**
	 * May be null; Divider and SectionTitle pass no tag.
	 */
	private final Tag mTag;
	/**
	 * Stays 0 until setItemViewType is called, which equals Types.DIVIDER.
	 */
	private int mItemViewType;

	/**
	 * Zur quasi einheitlichen Initialisierungen/Operationen und For Fallunterscheidungen
	 * 
	 */
	public CustomViewListItem(final Tag tag) {
		super();
		mTag = tag;
	}

	/**
	 * Whatever getViewHolder returns for this layout is the holder later passed to initView;
	 * subclasses cast it to their own type.
	 */
	public abstract int getLayoutResource();

	/**
	 * initialisiere View
	 * 
	 * @param holder
	 * @param context
	 */
	public abstract void initView(final Object holder, final Context context);

	/**
	 * initialisiere ViewHolder
	 * 
	 * @param view
	 * @return ViewHolder
	 */
	public abstract Object getViewHolder(final View view);

	/**
	 * ob das Element ausgewählt werden kann
	 * 
	 * @return true, wenn das Element ausgewählt werden kann
	 */
	public abstract boolean isEnabled();

	public void setItemViewType(int itemViewType) {
		mItemViewType = itemViewType;
	}

	public Tag getTag() {
		return mTag;
	}

	public int getItemViewType() {
		return mItemViewType;
	}
}

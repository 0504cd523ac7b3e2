/*
 * A non-selectable row that only inflates a divider layout; it has no tag and no view holder, so
 * initView receives null and touches nothing.
 */
package com.sellatix.mobile.ui.detaillist;

import android.content.Context;
import android.view.View;

import com.sellatix.mobile.R;

public class Divider extends CustomViewListItem {
	public Divider() {
		super(null);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.list_divider_row;
	}

	@Override
	public Object getViewHolder(final View row) {
		return null;
	}

	@Override
	public void initView(final Object holder, final Context context) {
		// nichts zu initialisieren
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}

/*
 * A non-selectable loading row tagged LADE_SPINNER whose only changing part is a long-duration
 * text, shown or hidden by a flag that initView reads; a change shows once the row is bound again.
 */
package com.sellatix.mobile.ui.detaillist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class LadeSpinnerEintrag extends CustomViewListItem {
	public static class ViewHolder {
		public TextView mTextViewLongDuration;
	}

	/**
	 * Starts false, so the long-duration text stays hidden until a caller sets the flag.
	 */
	private boolean mIsTextViewLongDurationVisible = false;

	public LadeSpinnerEintrag() {
		super(EinsatzDetailListItem.EinsatzDetailTag.LADE_SPINNER);
	}

	public void setTextViewLongDurationVisible(
			final boolean aShowTextViewLongDuration) {
		mIsTextViewLongDurationVisible = aShowTextViewLongDuration;
	}

	public boolean isTextViewLongDurationVisible() {
		return mIsTextViewLongDurationVisible;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.list_row_einsatz_detail_spinner;
	}

	@Override
	public Object getViewHolder(final View row) {
		final ViewHolder holder = new ViewHolder();
		holder.mTextViewLongDuration = (TextView) row
				.findViewById(R.id.textViewLongDuration);
		return holder;
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden text takes no space in the row.
	 */
	@Override
	public void initView(final Object v, final Context context) {
		((ViewHolder) v).mTextViewLongDuration
				.setVisibility(isTextViewLongDurationVisible() ? View.VISIBLE
						: View.GONE);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

}

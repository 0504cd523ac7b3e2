/*
 * An Info row that can show a progress bar in place of its icon. initView first lets Info render
 * the text and icon; then, while spinning, it clears the left icon and shows the bar, otherwise
 * the bar is gone and the row is selectable as usual. The spinning flag is read only in initView,
 * so a change shows once the row is bound again.
 */
package com.sellatix.mobile.ui.detaillist;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class InfoSpinner extends Info {
	// ViewHolder
	public static class ViewHolderSpinner extends ViewHolder {
		public ProgressBar mProgressBar;
	}

	// Drehend oder standard Icon
	private boolean mSpinning;

	public void setSpinning(final boolean aIsSpinning) {
		mSpinning = aIsSpinning;
	}

	public boolean isSpinning() {
		return mSpinning;
	}

	/**
	 * Always resource-based, so the text is resolved from the id and arguments on each initView.
	 */
	public InfoSpinner(final int infoTextStringResId, final int drawableResource,
					   final Tag tag, final Object... infoTextStringFormatArgs) {
		super(infoTextStringResId, drawableResource, tag,
				infoTextStringFormatArgs);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.detail_list_simple_item_spinner;
	}

	@Override
	public Object getViewHolder(final View row) {
		final ViewHolderSpinner holder = new ViewHolderSpinner();
		holder.mTextViewInfo = (TextView) row.findViewById(R.id.text_view);
		holder.mProgressBar = (ProgressBar) row
				.findViewById(R.id.progressBar1);
		return holder;
	}

	@Override
	public void initView(final Object v, final Context context) {
		super.initView(v, context);
		// Has to come after super.initView, which sets the icon that this call removes.
		if (mSpinning) {
			// Icon entfernen, solange der Spinner angezeigt wird
			initViewSetLeftDrawable(0, ((Info.ViewHolder) v).mTextViewInfo,
					context);
		}

		((ViewHolderSpinner) v).mProgressBar
				.setVisibility(mSpinning ? View.VISIBLE : View.GONE);

	}

	@Override
	public boolean isEnabled() {
		// wenn er spinned ist er nicht klickbar
		return isSpinning() ? false : super.isEnabled();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}

/*
 * A non-selectable row tagged OFFLINE_WIEDERHOLEN that shows a fixed offline message and a retry
 * button; the listener given to the constructor is attached to the button on each initView, so a
 * reused row view gets it again.
 */
package com.sellatix.mobile.ui.detaillist;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class OfflineMeldungEintrag extends CustomViewListItem {
	public static class ViewHolder {
		public TextView mNoDataText;
		public Button mWiederholenButton;
	}

	private View.OnClickListener mWdhOnClickListener;

	public OfflineMeldungEintrag(final View.OnClickListener wdhOnClickListener) {
		super(EinsatzDetailListItem.EinsatzDetailTag.OFFLINE_WIEDERHOLEN);
		// Stored as given; a null listener leaves the retry button without a click handler.
		mWdhOnClickListener = wdhOnClickListener;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.list_row_offline_wiederholen;
	}

	@Override
	public Object getViewHolder(final View row) {
		final ViewHolder holder = new ViewHolder();
		holder.mNoDataText = (TextView) row
				.findViewById(R.id.textViewOfflineMsg);
		holder.mWiederholenButton = (Button) row.findViewById(R.id.buttonWdh);
		return holder;
	}

	@Override
	public void initView(final Object v, final Context context) {
		((ViewHolder) v).mNoDataText
				.setText(R.string.einsatz_detail_offline_msg);
		((ViewHolder) v).mWiederholenButton
				.setOnClickListener(mWdhOnClickListener);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}

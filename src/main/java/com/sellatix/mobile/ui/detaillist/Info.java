/*
 * A selectable text row with an optional left icon. Its text comes either from a string resource
 * plus format arguments, resolved again on every initView, or from a fixed string; every
 * constructor funnels into init. initView resolves the text, writes it into the holder's TextView,
 * replaces only the left compound drawable and applies the single-line flag. Subclasses hook into
 * createInfoTextFromResource and initViewSetLeftDrawable to change the text or the icon.
 */
package com.sellatix.mobile.ui.detaillist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class Info extends CustomViewListItem {
	// ViewHolder
	public static class ViewHolder {
		public TextView mTextViewInfo;
	}

	// LogString
	private static final String LOG_TAG = Info.class.getSimpleName();

	private int mInfoTextStringResId;
	protected String mInfoText;
	private int mDrawableResource = 0;
	protected boolean isSingleLine = false;
	private Object[] mInfoTextStringFormatArgs;
	/**
	 * Marks that no string resource is set, so createInfoTextFromResource leaves mInfoText as
	 * given.
	 */
	protected static final int INVALID_RESOURCE_ID = -1;;

	/**
	 * Resource-based row: the text is formatted from infoTextStringResId and the varargs at
	 * display time and is shown on a single line.
	 */
	public Info(final int infoTextStringResId, final int drawableResource,
			final EinsatzDetailListItem.Tag tag,
			final Object... infoTextStringFormatArgs) {
		super(tag);
		init(infoTextStringResId, null, drawableResource, true,
				infoTextStringFormatArgs);
	}

	public Info(final String infoText, final int drawableResource, final Tag tag) {
		super(tag);
		// No resource id, so the given string is shown unchanged and may wrap over several lines.
		init(INVALID_RESOURCE_ID, infoText, drawableResource, false);
	}

	public Info(final String infoText, final int drawableResource,
			final Tag tag, final boolean showInSingleLine) {
		super(tag);
		init(INVALID_RESOURCE_ID, infoText, drawableResource, showInSingleLine);
	}

	// ////////////////////////
	// Constructor Helper...///
	// ////////////////////////
	// Konstruktor Refactoring
	public void init(final int infoTextStringResId, final String infoText,
			final int drawableResource, final boolean showInSingleLine,
			final Object... infoTextStringFormatArgs) {
		this.mInfoTextStringResId = infoTextStringResId;
		this.mInfoText = infoText;
		this.mDrawableResource = drawableResource;
		this.isSingleLine = showInSingleLine;
		this.mInfoTextStringFormatArgs = infoTextStringFormatArgs;
	}

	// ///////////////////////////
	// Getter und Setter /////////
	// ///////////////////////////

	public void setInfoText(final int infoText) {
		// Only the resource id changes; the shown text follows on the next initView, when it is
		// resolved again.
		mInfoTextStringResId = infoText;
	}

	public int getInfoText() {
		return mInfoTextStringResId;
	}

	public void setDrawableResource(final int drawableResource) {
		mDrawableResource = drawableResource;
	}

	public int getDrawableResource() {
		return mDrawableResource;
	}

	public boolean isSingleLine() {
		return isSingleLine;
	}

	// ///////////////////////////
	// Overrides /////////////////
	// ///////////////////////////
	@Override
	public int getLayoutResource() {
		return R.layout.einsatz_termin_detail_info_row;
	}

	@Override
	public Object getViewHolder(final View row) {
		final ViewHolder holder = new ViewHolder();
		holder.mTextViewInfo = (TextView) row.findViewById(R.id.text_view);
		return holder;
	}

	@Override
	public void initView(final Object v, final Context context) {
		createInfoTextFromResource(context);
		((ViewHolder) v).mTextViewInfo.setText(mInfoText);
		initViewSetLeftDrawable(getDrawableResource(),
				((ViewHolder) v).mTextViewInfo, context);
		((ViewHolder) v).mTextViewInfo.setSingleLine(isSingleLine());
	}

	protected void initViewSetLeftDrawable(final int drawable,
			final TextView view, final Context context) {
		// A drawable id of 0 clears the left icon.
		final Drawable leftDrawable = (drawable == 0) ? null : context
				.getResources().getDrawable(drawable);

		final Drawable[] compoundDrawables = view.getCompoundDrawables();

		// The top, right and bottom drawables from the layout are kept and only index 0, the left
		// slot, is replaced, sized to the drawable's intrinsic bounds.
		view.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,
				compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	protected void createInfoTextFromResource(final Context context) {
		// Overwrites mInfoText on every call, so an id set through setInfoText shows on the next
		// display; rows built from a fixed string skip this.
		if (mInfoTextStringResId != INVALID_RESOURCE_ID) {
			mInfoText = context.getString(mInfoTextStringResId,
					mInfoTextStringFormatArgs);
		}
	}

	@Override
	public String toString() {
		// For a resource-based row this is null until initView has resolved the text once.
		return mInfoText;
	}
}

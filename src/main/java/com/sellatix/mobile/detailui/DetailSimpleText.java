/*
 * A single-text list row whose TextView can get an icon on its left, its right or both. Each
 * constructor picks the layout, clickability and handler. generateHolder then finds text_view in
 * the inflated row, sets the text and icons, and stores the holder. Every constructor with an icon
 * makes the row clickable, while the text-only forms decide clickability one by one.
 */
package com.sellatix.mobile.detailui;

import android.view.View;
import android.widget.TextView;

import com.sellatix.mobile.R;

/**
 * Stellt einen einfachen Textlisteneintrag dar. Es können links und rechts
 * von der Textbox Icons gesetzt werden, z.B. um einen Anruf zu starten.
 *
 */
public class DetailSimpleText extends DetailItem {

	/**
	 * Drawable resource IDs, where 0 means no icon on that side.
	 */
	private int mDrawableRight = 0;
	private int mDrawableLeft = 0;

	/**
	 * Plain text row that is never clickable and has no icons.
	 */
	public DetailSimpleText(int layoutRessource, String text) {
		super(layoutRessource, text, false);
	}

	public DetailSimpleText(int layoutRessource, int drawableRight, String text) {
		super(layoutRessource, text, true);
		mDrawableRight = drawableRight;
	}

	public DetailSimpleText(int layoutRessource, int drawableRight, String text, int onClickHandlerId) {
		super(layoutRessource, text, onClickHandlerId);
		mDrawableRight = drawableRight;
	}

	public DetailSimpleText(int layoutRessource, int drawableRight, String text, OnClickHandler onClickHandler) {
		super(layoutRessource, text, onClickHandler);
		mDrawableRight = drawableRight;
	}

	public DetailSimpleText(int layoutRessource, int drawableLeft, int drawableRight, String text) {
		super(layoutRessource, text, true);
		mDrawableRight = drawableRight;
		mDrawableLeft = drawableLeft;
	}

	/**
	 * Same as the two-icon form, plus an arbitrary object stored through setAdditionalInfos. This
	 * row gets no handler.
	 */
	public DetailSimpleText(int layoutRessource, int drawableLeft, int drawableRight, String text, Object additionalInfos) {
		super(layoutRessource, text, true);
		this.setAdditionalInfos(additionalInfos);
		mDrawableRight = drawableRight;
		mDrawableLeft = drawableLeft;
	}
	
	public DetailSimpleText(int layoutRessource, int drawableRight, String text, OnClickHandler onClickHandler, int specialBehaviour) {
		super(layoutRessource, text, onClickHandler, specialBehaviour);
		mDrawableRight = drawableRight;
	}

	public DetailSimpleText(int layoutRessource, String text, int onClickHandlerId) {
		super(layoutRessource, text, onClickHandlerId);
	}

	public DetailSimpleText(int layoutRessource, String text, boolean isClickable) {
		super(layoutRessource, text, isClickable);
	}

	@Override
    public void generateHolder(View v) {
		DetailSimpleTextHolder holder = new DetailSimpleTextHolder();

		// The inflated view must contain a TextView with id text_view, otherwise findViewById
		// returns null and the next line fails.
		holder.headlineText = (TextView) v.findViewById(R.id.text_view);
		holder.headlineText.setText(getText());
		// Icons are applied only when at least one side is set. For example, left 0 and right set
		// to an icon resource draws just the right icon, because 0 means no drawable for that
		// side.
		if (mDrawableRight != 0 || mDrawableLeft != 0) {
			holder.headlineText.setCompoundDrawablesWithIntrinsicBounds(mDrawableLeft, 0, mDrawableRight, 0);
		}
		setHolder(holder);
	}

	static class DetailSimpleTextHolder extends EinsatzDetailHolder {
		TextView headlineText;
	}

}

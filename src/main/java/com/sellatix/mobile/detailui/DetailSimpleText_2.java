/*
 * A list row that shows a main text and a hint text in two TextViews of the given layout. The
 * constructors choose between not clickable, a caller-set flag, a handler ID or a handler object,
 * and generateHolder binds both views.
 */
package com.sellatix.mobile.detailui;

import android.view.View;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class DetailSimpleText_2 extends DetailItem {

	public DetailSimpleText_2(int layoutRessource, String text, String hint) {
		super(layoutRessource, text, hint, false);
	}

    public DetailSimpleText_2(int layoutRessource, String text, String hint, boolean clickable) {
        super(layoutRessource, text, hint, clickable);
    }

	public DetailSimpleText_2(int layoutRessource, String text, String hint, int onClickHandlerID) {
		super(layoutRessource, text, hint, onClickHandlerID);
	}

	public DetailSimpleText_2(int layoutRessource, String text, String hint, OnClickHandler onClickHandler) {
		super(layoutRessource, text, hint, onClickHandler);
	}


	@Override
    public void generateHolder(View v) {
        // The inflated layout needs both text_view and text_view_hint, otherwise the setText call
        // on the missing one fails.
        DetailSimpleText2Holder holder = new DetailSimpleText2Holder();
        holder.text = (TextView) v.findViewById(R.id.text_view);
		holder.hintText = (TextView) v.findViewById(R.id.text_view_hint);
		holder.text.setText(getText());
		holder.hintText.setText(getHint());
		setHolder(holder);
    }

    static class DetailSimpleText2Holder extends EinsatzDetailHolder {
        TextView text;
        TextView hintText;
    }


}

/*
 * A text row in the info-row layout with an icon to the right of its text. The constructors differ
 * only in how clicks are set up: clickable by default, a caller-chosen flag, a handler ID mapped
 * by the base class, or a handler object passed with a null hint.
 */
package com.sellatix.mobile.detailui;

import android.view.View;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class EinsatzDetailInfo extends DetailItem {

    private final int imageRessource;

    public EinsatzDetailInfo(String text, int imageRessource) {
        super(R.layout.einsatz_termin_detail_info_row, text, true);
        this.imageRessource = imageRessource;
    }

    public EinsatzDetailInfo(String text, int imageRessource, boolean isClickable) {
        super(R.layout.einsatz_termin_detail_info_row, text, isClickable);
        this.imageRessource = imageRessource;
    }

    public EinsatzDetailInfo(String text, int imageRessource, int onClickHandlerId) {
        super(R.layout.einsatz_termin_detail_info_row, text, onClickHandlerId);
        this.imageRessource = imageRessource;
    }

    public EinsatzDetailInfo(String text, int imageRessource, OnClickHandler onClickHandler) {
        super(R.layout.einsatz_termin_detail_info_row, text, null, onClickHandler);
        this.imageRessource = imageRessource;
    }

    @Override
    public void generateHolder(View v) {
        EinsatzTerminDetailInfoHolder holder = new EinsatzTerminDetailInfoHolder();

        holder.headlineText = (TextView) v.findViewById(R.id.text_view);
        holder.headlineText.setText(getText());
        // Unlike in DetailSimpleText, the drawables are always set here, so an imageRessource of 0
        // clears every icon from the row.
        holder.headlineText.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageRessource, 0);
        setHolder(holder);
    }

    static class EinsatzTerminDetailInfoHolder extends EinsatzDetailHolder {
        TextView headlineText;
    }

}

/*
 * Same layout and settings as the title row: clickable, with no icons and no click handler
 * attached.
 */
package com.sellatix.mobile.detailui;

import com.sellatix.mobile.R;

/**
 * Erzeugt eine große Headline.
 *
 */
public class EinsatzDetailHeadline extends DetailSimpleText {

	public EinsatzDetailHeadline(String titleInfo) {
		super(R.layout.einsatz_termin_detail_bezeichnung, titleInfo, true);
	}

}

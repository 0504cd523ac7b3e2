package com.sellatix.mobile.ui.detaillist;

import com.sellatix.mobile.R;

/**
 * Die Bezeichnung eines Einsatzes als Kopf der Detailliste.
 */
public class Titel extends Info {
	public Titel(final String text) {
		super(text, 0, null);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.einsatz_termin_detail_bezeichnung;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}

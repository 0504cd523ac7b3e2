/*
 * A non-selectable header row built from a string resource and format arguments, with no icon and
 * no tag, drawn with a section-title layout.
 */
package com.sellatix.mobile.ui.detaillist;

import com.sellatix.mobile.R;

public class SectionTitle extends Info {
	public SectionTitle(final int infoTextStringResId,
			final Object... infoTextStringFormatArgs) {
		// Icon 0 makes initViewSetLeftDrawable clear the left slot.
		super(infoTextStringResId, 0, null, infoTextStringFormatArgs);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.einsatz_termin_detail_section_title;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}

/*
 * A spinner-capable row with a group icon whose label switches between showing and hiding staff,
 * following mPersonalVisible as read on each initView.
 */
package com.sellatix.mobile.ui.detaillist;

import android.content.Context;

import com.sellatix.mobile.R;

public class PersonalEintrag extends InfoSpinner {
	private boolean mPersonalVisible;

	public PersonalEintrag(final boolean personalVisible,
			final Tag personalEintragTag) {
		// Text id 0 is replaced by createText before any display.
		super(0, R.drawable.ic_action_group_light, personalEintragTag);
		mPersonalVisible = personalVisible;
	}

	// setter
	public void setPersonalVisible(final boolean personalVisible) {
		mPersonalVisible = personalVisible;
	}

	// getter
	public boolean isPersonalVisible() {
		return mPersonalVisible;
	}

	private void createText() {
		setInfoText(mPersonalVisible ? R.string.personal_ausblenden
				: R.string.personal_anzeigen);
	}

	@Override
	public void initView(final Object v, final Context context) {
		createText();
		// delegate to super
		super.initView(v, context);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}

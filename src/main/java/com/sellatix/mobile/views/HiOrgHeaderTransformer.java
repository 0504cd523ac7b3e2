/*
 * Extends the pull-to-refresh library's default header so that its progress bar takes the emphasis
 * color resolved from the activity once the header view is created.
 */
package com.sellatix.mobile.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sellatix.mobile.R;
import com.sellatix.mobile.tools.ResourceTools;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;

public class HiOrgHeaderTransformer extends DefaultHeaderTransformer {

	public HiOrgHeaderTransformer(Context context) {
	}

	@Override
	public void onViewCreated(Activity activity, View headerView) {
		// The default setup runs first, and the color is then applied over it.
		super.onViewCreated(activity, headerView);
		setProgressBarColor(ResourceTools.getResolvedAttribute(R.attr.emphasis_color, activity));
	}

}

/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * package registry serves. Only the members the app calls; written for this project.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

public class DefaultHeaderTransformer extends HeaderTransformer {

    private ProgressBar mProgressBar;

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        mProgressBar = (ProgressBar) headerView;
    }

    public void setProgressBarColor(int color) {
        if (mProgressBar != null) mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}

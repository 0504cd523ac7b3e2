/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * package registry serves. Only the members the app calls; written for this project.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

public abstract class HeaderTransformer {
    /** Called once the header (the progress bar of the layout) exists. */
    public void onViewCreated(Activity activity, View headerView) {
    }
}

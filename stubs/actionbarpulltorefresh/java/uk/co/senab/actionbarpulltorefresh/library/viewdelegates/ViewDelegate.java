/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * package registry serves. Only the members the app calls; written for this project.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {
    /** @return true if the view shows its top, so a pull down starts a refresh */
    boolean isReadyForPull(View view, float x, float y);
}

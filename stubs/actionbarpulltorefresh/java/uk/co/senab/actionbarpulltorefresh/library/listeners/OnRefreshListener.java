/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * package registry serves. Only the members the app calls; written for this project.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}

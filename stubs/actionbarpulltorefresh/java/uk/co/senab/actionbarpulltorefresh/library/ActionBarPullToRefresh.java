/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * package registry serves. Only the members the app calls; written for this project.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity mActivity;
        private OnRefreshListener mListener;
        private Class<?> mDelegateClass;
        private ViewDelegate mDelegate;
        private Options mOptions;

        SetupWizard(Activity activity) {
            mActivity = activity;
        }

        /** Every child of the layout can be pulled; the view delegate decides when. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            mDelegateClass = viewClass;
            mDelegate = delegate;
            return this;
        }

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mActivity, mListener, mDelegateClass, mDelegate, mOptions);
        }
    }
}

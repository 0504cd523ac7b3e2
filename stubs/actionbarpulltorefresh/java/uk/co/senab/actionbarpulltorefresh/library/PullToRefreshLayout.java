/*
 * Stand-in for the ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh), which no
 * package registry serves. Only the members the app calls; written for this project.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Reports a pull down at the top of its pullable child to the listener and shows an
 * indeterminate bar at its top while refreshing.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final ProgressBar mProgressBar;
    private final float mPullDistance;
    private OnRefreshListener mListener;
    private Class<?> mDelegateClass;
    private ViewDelegate mDelegate;
    private boolean mRefreshing;
    private boolean mReadyForPull;
    private float mInitialY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 64 * context.getResources().getDisplayMetrics().density;
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
    }

    void setup(Activity activity, OnRefreshListener listener, Class<?> delegateClass, ViewDelegate delegate,
            Options options) {
        mListener = listener;
        mDelegateClass = delegateClass;
        mDelegate = delegate;
        // Here the stub adds its progress bar as a child of this layout, at its top; the
        // ActionBar-PullToRefresh library instead places its header view in the activity's window
        // over the action bar, and passes that header view to the transformer.
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (options != null && options.headerTransformer != null) {
            options.headerTransformer.onViewCreated(activity, mProgressBar);
        }
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mReadyForPull = !mRefreshing && isChildReadyForPull(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mReadyForPull && event.getY() - mInitialY >= mPullDistance) {
                    mReadyForPull = false;
                    setRefreshing(true);
                    if (mListener != null) mListener.onRefreshStarted(this);
                    return true;
                }
                break;
            default:
                mReadyForPull = false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mReadyForPull || super.onTouchEvent(event);
    }

    private boolean isChildReadyForPull(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgressBar && mDelegate != null && mDelegateClass != null
                    && mDelegateClass.isInstance(child) && child.getVisibility() == View.VISIBLE) {
                return mDelegate.isReadyForPull(child, event.getX(), event.getY());
            }
        }
        return false;
    }
}

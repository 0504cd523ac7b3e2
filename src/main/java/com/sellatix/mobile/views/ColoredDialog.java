/*
 * Holds a dialog's title, message and custom view and applies them to views found in an inflated
 * layout. onCreateDialogView looks up the panels in a root view and by default calls init, which
 * hides each panel with nothing to show. Setters store values and update views only once those
 * views exist, so values set earlier are applied by init.
 */
package com.sellatix.mobile.views;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class ColoredDialog {
	private TextView mDialogTitleTextView;
	private View mTopPanel;
	private FrameLayout mCustomPanel;
	private View mContentPanel;
	private TextView mMessageView;
	private View mCustomView;

	private CharSequence mTitle;
	private CharSequence mMessage;

	public int getResourceId() {
		return R.layout.colored_dialog_layout;
	}
	public View onCreateDialogView(View rootView) {
		return onCreateDialogView(rootView, true);
	}
	public View onCreateDialogView(View rootView, boolean initFinished) {
        mTopPanel = rootView.findViewById(R.id.topPanel);
        mDialogTitleTextView = (TextView) rootView.findViewById(R.id.alertTitle);
        mCustomPanel = (FrameLayout) rootView.findViewById(R.id.customPanel);
        mContentPanel = rootView.findViewById(R.id.contentPanel);
        mMessageView = (TextView) rootView.findViewById(android.R.id.message);

        // With false, init is skipped, so the caller must call it after setting content; until
        // then the panels keep their layout visibility.
        if(initFinished) {
        	init();
        }

        return rootView;
    }
    public void init() {
    	// Top panel
    	if (getTitle().equals("")) {
    		mTopPanel.setVisibility(View.GONE);
    	} else {
    		setTitle(mTitle);
    	}

    	// Custom view
        if(mCustomView == null) {
        	mCustomPanel.setVisibility(View.GONE);
        } else {
        	Log.d(ColoredDialog.class.getSimpleName(), "mCustomView not null");
        	mCustomPanel.addView(mCustomView);
        }

        // A message of only whitespace counts as empty.
        if(mMessage==null||mMessage.toString().trim().isEmpty()) {
        	mContentPanel.setVisibility(View.GONE);
        } else {
        	mMessageView.setText(mMessage);
        }
    }
    public void setView(View rootView) {
    	mCustomView = rootView;
    }

    public void setMessage(CharSequence message) {
    	mMessage = message;
    	if(mMessageView != null) {
    		mMessageView.setText(message);
    	}
    }

    public final void setTitle(CharSequence title) {
    	mTitle = title;
    	if(mDialogTitleTextView != null) {
    		mDialogTitleTextView.setText(mTitle);
    	}
    }
    public CharSequence getTitle() {
    	return mTitle == null ? "" : mTitle;
    }
}

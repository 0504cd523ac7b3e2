package com.sellatix.mobile.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellatix.mobile.R;

public class ColoredDialogBuilder extends AlertDialog.Builder {
	private TextView mTitle;
	private TextView mMessage;
	private ImageView mIcon;
	private View mDivider;
	private View mDialogView;
	private View mCustomView;
	private boolean mIsInitialized = false;


    public ColoredDialogBuilder(Context context) {
        super(context);
        // The inflated layout becomes the whole dialog content; the other setters fill its panels
        // instead of AlertDialog's own.
        mDialogView = View.inflate(context, R.layout.colored_dialog_layout, null);
        super.setView(mDialogView);

        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(android.R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
    }
     /* Title */
    @Override
    public ColoredDialogBuilder setTitle(CharSequence title) {
        mTitle.setText(title);
        // Shows the panel again in case init() hid it for an empty title.
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        return this;
    }
    @Override
    public ColoredDialogBuilder setTitle(int titleId) {
        mTitle.setText(titleId);
        mDialogView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
        return this;
    }
    /**
     * Sets the color for the title text.
     *
     * @param color
     *        The color value (e.g. 0xFFFF0000 for red)
     * @return The {@code Builder} instance, so you can chain calls to it.
     */
    public ColoredDialogBuilder setTitleColor(int color) {
    	mTitle.setTextColor(color);
    	return this;
    }
    /**
     * Sets the color for the divider bar between the title and the text.
     *
     * @param color
     *        The color value (e.g. 0xFFFF0000 for red)
     * @return The {@code Builder} instance, so you can chain calls to it.
     */
    public ColoredDialogBuilder setDividerColor(int color) {
    	mDivider.setBackgroundColor(color);
    	return this;
    }
    /** Text **/
    @Override
    public ColoredDialogBuilder setMessage(int textId) {
        mMessage.setText(textId);
        return this;
    }
    @Override
    public ColoredDialogBuilder setMessage(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    /** Icon **/
    @Override
    public ColoredDialogBuilder setIcon(int iconId) {
        mIcon.setImageResource(iconId);
        return this;
    }
    @Override
    public ColoredDialogBuilder setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    /* Custom Dialog View */
    /**
     * Adds a custom view to the custom panel of the Dialog.
     *
     * @param view The view to be displayed
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public ColoredDialogBuilder setView(View view) {
    	// Added to customPanel rather than passed to AlertDialog; a second call stacks another
    	// child in the FrameLayout.
    	FrameLayout frameLayout = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
    	frameLayout.addView(view);
    	return this;
    }
    /**
     * Only setView(int) assigns this; after setView(View) it stays null.
     */
    public View getCustomView() {
    	return mCustomView;
    }
    /**
     * Set a custom view resource to be the contents of the Dialog. The
     * resource will be inflated, adding all top-level views to the screen.
     *
     * @param layoutResId ID of a layout resource to be displayed
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    @Override
    public AlertDialog.Builder setView(int layoutResId) {
    	ViewGroup frameLayout = (ViewGroup) mDialogView.findViewById(R.id.customPanel);
        // The layout is inflated with the app theme. Because a parent is passed, the views are
        // attached to customPanel, and the returned view stored here is customPanel itself.
        mCustomView = View.inflate(new ContextThemeWrapper(getContext(), R.style.HiOrgAppTheme), layoutResId, frameLayout);
        return this;
    }

    @Override
	public AlertDialog create() {
		// Empty panels must be hidden before AlertDialog builds the dialog.
		init();
		return super.create();
	}
	@Override
	public AlertDialog show() {
		init();
		return super.show();
	}
	private void init() {
		// Runs only once, because show() in AlertDialog.Builder also goes through create().
		if(mIsInitialized) return;
		// Set empty title bar invisible
        if(mTitle.getText().equals("")) {
        	mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        }
        // Set empty body panel invisible
        if(isMessageEmpty()) {
        	mDialogView.findViewById(R.id.contentPanel).setVisibility(View.GONE);
        }
		mIsInitialized = true;
	}
	private boolean isMessageEmpty() {
		// Whitespace-only text counts as empty.
		return mMessage.getText().toString().trim().equals("");
	}
}

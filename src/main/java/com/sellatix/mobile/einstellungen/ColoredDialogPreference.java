/*
 * Keeps DialogPreference's behaviour but wraps the dialog content in a ColoredDialog. The
 * constructor swaps the configured layout for the ColoredDialog layout and moves the title into
 * the ColoredDialog, leaving the framework title null. onCreateDialogView then inflates the
 * remembered inner layout and hands it to the ColoredDialog, which fills the wrapper view.
 */
package com.sellatix.mobile.einstellungen;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.sellatix.mobile.views.ColoredDialog;

/**
 * DialogPreference wie das original ({@link #getDialogTitle() getDialogTitle()}, ...),
 * hat jedoch von HiOrg-Server farblich angepasste Dialoge.
 *
 * Als Kind von DialogPreference, wird es als normales Preference-XML-Element
 * behandelt.
 */
public class ColoredDialogPreference extends DialogPreference {
    private final ColoredDialog mColoredDialog;
    private int mDialogLayoutResId;


    public ColoredDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColoredDialog = new ColoredDialog();
        // The layout from XML is remembered before it is replaced, because onCreateDialogView
        // inflates it as the inner content.
        mDialogLayoutResId = super.getDialogLayoutResource();

        super.setDialogLayoutResource(mColoredDialog.getResourceId());
        mColoredDialog.setTitle(super.getDialogTitle());
        super.setDialogTitle(null);
    }

    @Override
    protected View onCreateDialogView() {
        View alteredView = super.onCreateDialogView();

        View innerView = View.inflate(getContext(), mDialogLayoutResId, null);
        mColoredDialog.setView(innerView);

        return mColoredDialog.onCreateDialogView(alteredView);
    }

    @Override
    public void setDialogTitle(CharSequence dialogTitle) {
        mColoredDialog.setTitle(dialogTitle);
    }

    @Override
    public CharSequence getDialogTitle() {
        return mColoredDialog.getTitle();
    }

    @Override
    public void setDialogLayoutResource(int dialogLayoutResId) {
        // Only the inner layout changes here. The framework keeps the ColoredDialog layout set in
        // the constructor.
        mDialogLayoutResId = dialogLayoutResId;
    }
}

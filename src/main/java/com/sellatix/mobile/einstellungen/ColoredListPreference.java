/*
 * A ListPreference whose choices appear as a single-choice ListView inside a ColoredDialog, and a
 * choice is committed on the first tap. onCreateDialogView builds the list from getEntries() and
 * checks the current value, and onPrepareDialogBuilder removes the positive button. onItemClick
 * stores the tapped index and closes the dialog as if it had been confirmed, and onDialogClosed
 * then saves the matching entry value. mClickedDialogEntryIndex carries the choice between these
 * steps.
 */
package com.sellatix.mobile.einstellungen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellatix.mobile.R;
import com.sellatix.mobile.views.ColoredDialog;

public class ColoredListPreference extends ListPreference implements AdapterView.OnItemClickListener {
    private final ColoredDialog mColoredDialog;

    /**
     * Index into getEntryValues() of the chosen row. It is -1 when the current value is not among
     * the entry values.
     */
    private int mClickedDialogEntryIndex;


    /**
     * Baut ein {@link android.preference.ListPreference}-Element
     * mit farblich angepasstem Dialog auf.
     *
     * @param context Context, in dem die Preference aufgebaut wird.
     * @param attrs Attribute, die dieses Element zugewiesen bekommt.
     */
    public ColoredListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mColoredDialog = new ColoredDialog();

        super.setDialogLayoutResource(mColoredDialog.getResourceId());
        mColoredDialog.setTitle(super.getDialogTitle());
        super.setDialogTitle(null);
    }


    @Override
    protected View onCreateDialogView() {
        final View originalView = super.onCreateDialogView();

        final ListView listView = (ListView) View.inflate(getContext(), R.layout.list_view, null);

        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, getEntries());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // findIndexOfValue maps the stored value to its row, so the current choice appears checked
        // when the dialog opens.
        listView.setItemChecked(findIndexOfValue(getValue()), true);
        listView.setOnItemClickListener(this);

        mColoredDialog.setView(listView);

        return mColoredDialog.onCreateDialogView(originalView);
    }

    @Override
    protected void onPrepareDialogBuilder(@NonNull AlertDialog.Builder builder) {
        // Without entries or entry values, the dialog is left to ListPreference's own preparation.
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
        } else {
            mClickedDialogEntryIndex = findIndexOfValue(getValue());
            // No positive button is shown, because a tap on a row commits the choice directly.
            builder.setPositiveButton(null, null);
        }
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
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mClickedDialogEntryIndex = position;

        // Recording BUTTON_POSITIVE through onClick makes the dismissal below report a positive
        // result to onDialogClosed.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }


    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Passing false keeps ListPreference from applying its own selection index. The value is
        // set below from mClickedDialogEntryIndex instead.
        super.onDialogClosed(false);

        // Example: with entry values {"a","b","c"}, a tap on row 2 saves "c", unless the change
        // listener rejects it.
        if (positiveResult && mClickedDialogEntryIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[mClickedDialogEntryIndex].toString();

            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
}

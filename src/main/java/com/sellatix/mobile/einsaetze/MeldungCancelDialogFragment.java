/*
 * Shows a dialog where the user types a reason for withdrawing an open report and passes it to the
 * host activity. onAttach casts the activity to MeldungDialogCallback, and onCreateDialog inflates
 * the layout, binding the text field, before it adds the buttons. A positive click with non-blank
 * text hands commitMeldung a bundle holding the CANCEL_MELDUNG action and the trimmed reason.
 * Blank text only shows a toast.
 */
package com.sellatix.mobile.einsaetze;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellatix.mobile.R;
import com.sellatix.mobile.views.ColoredDialogBuilder;

/**
 *
 * Dialog zum Zurückziehen einer offenen Meldung
 *
 */
public class MeldungCancelDialogFragment extends DialogFragment {

    public static final String KEY_DETAIL_ITEM = "KEY_DETAIL_ITEM";
    public static final String KEY_ITEM_POS = "KEY_ITEM_POS";

    /**
     * Host activity, set in onAttach, which runs before onCreateDialog, so it is present when a
     * button is clicked.
     */
    private MeldungDialogCallback mListener;

    /**
     * Reason input, bound in getContentView; it is null until onCreateDialog has built the view.
     */
    private EditText mTextAbsage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ColoredDialogBuilder builder = new ColoredDialogBuilder(getActivity());

        builder.setTitle(R.string.dialog_meldung_cancel_title);
        builder.setView(getContentView());

        /*
         * Buttons hinzufügen
         */
        builder.setPositiveButton(R.string.dialog_btn_melden_cancel_positive, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimming makes an input of only spaces count as empty, so e.g. "   " shows the
                // toast instead of being sent.
                String absGrund = mTextAbsage.getText().toString().trim();
                if (absGrund.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.dialog_meldung_cancel_toast_grund_empty, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle actionBundle = new Bundle();
                    actionBundle.putSerializable(MeldungDialogCallback.KEY_MELDUNG_ACTION, MeldungDialogCallback.Action.CANCEL_MELDUNG);
                    actionBundle.putString(MeldungDialogCallback.KEY_GRUND, absGrund.toString());
                    // The bundle carries only the action and the reason under KEY_GRUND, no id of
                    // the report itself.
                    mListener.commitMeldung(actionBundle);
                }
            }
        });
        builder.setNegativeButton(R.string.dialog_btn_negative, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        return builder.create();
    }

    /**
     * A host that does not implement MeldungDialogCallback fails here at once with a
     * ClassCastException naming the activity, before any dialog is built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that host activity implements the callback interface
        try {
            // Instantiate the MeldungDialogCallback so we can send events to the host
            mListener = (MeldungDialogCallback) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement MeldungCancelDailogCallback");
        }
    }

    private View getContentView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the view is handed to the builder's setView rather
        // than attached here.
        View dialogView = inflater.inflate(R.layout.dialog_meldung_cancel, null);
        mTextAbsage = (EditText) dialogView.findViewById(R.id.editTextAbsage);

        return dialogView;
    }
}

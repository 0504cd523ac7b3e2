/*
 * Dialog for cancelling a registration: it shows one text field for the reason and, on the
 * positive button, passes a Bundle with action CANCEL_MELDUNG and the reason under KEY_GRUND to
 * the host activity through MeldungDialogCallback.commitMeldung. onAttach stores the activity as
 * that callback, and getContentView, called from onCreateDialog, stores the text field before any
 * button can read it.
 */
package com.sellatix.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellatix.mobile.views.ColoredDialogBuilder;

/**
 * Dialog Fragement für HiOrg-Absage
 */
public class MeldungCancelDialogFragment extends DialogFragment {

	public final static String KEY_ITEM_POS = "KEY_ITEM_POS";
	public final static String KEY_DETAIL_ITEM = "KEY_DETAIL_ITEM";
	
	private EditText mTextAbsage;
	
	private MeldungDialogCallback mListener;
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ColoredDialogBuilder builder = new ColoredDialogBuilder(getActivity());
		
		builder.setTitle(R.string.dialog_meldung_cancel_title);
		
		builder.setView(getContentView());
        // Add action buttons
        builder
        	   .setPositiveButton(R.string.dialog_btn_melden_cancel_positive, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Editable absGrund = mTextAbsage.getText();
					// An empty reason only shows a toast, and nothing is passed to the callback.
					if (absGrund.length() == 0) {
						Toast.makeText(getActivity(), R.string.dialog_meldung_cancel_toast_grund_empty, Toast.LENGTH_SHORT).show();
					} else {
						// Zurückgeben des Grundes zum Absagesenden bei der MainActivity
						Bundle bundle = new Bundle();
						bundle.putSerializable(MeldungDialogCallback.KEY_MELDUNG_ACTION, MeldungDialogCallback.Action.CANCEL_MELDUNG);
						bundle.putString(MeldungDialogCallback.KEY_GRUND, absGrund.toString());
						mListener.commitMeldung(bundle);
					}
				}
			})
           .setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
               }
           });      
        return builder.create();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verifying, that the activity implements the Interface
		try {
			// A host activity that does not implement MeldungDialogCallback fails here at attach
			// time with a ClassCastException naming the activity, not later on a button press.
			mListener = (MeldungDialogCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MeldungCancelDailogCallback");
		}
	}
	
	private View getContentView() {
		
        // Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View mView = inflater.inflate(R.layout.dialog_meldung_cancel, null);
		
		// Kept in a field so the positive-button listener can read the entered reason when it is
		// clicked.
		mTextAbsage = (EditText) mView.findViewById(R.id.editTextAbsage);
		
        return mView;
	}

}

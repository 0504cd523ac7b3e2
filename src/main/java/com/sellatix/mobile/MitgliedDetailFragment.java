/*
 * Shows one contact's details as rows of a list, either inside a dialog (onCreateDialog) or
 * embedded in a layout (onCreateView). The fragment arguments carry either a serialized
 * ContactModel or a user id. onActivityCreated fills the list straight away when a model was
 * passed; otherwise it queries ContactDataSource for that id first. createView then wires the
 * list: a tap is forwarded to the row's DetailItem, a long press copies the row text to the
 * clipboard, and the rows come from the contact's getDetailList.
 */
package com.sellatix.mobile;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sellatix.mobile.adapters.EinsatzDetailAdapter;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.detailui.ContactDetailListCallback;
import com.sellatix.mobile.detailui.DetailItem;
import com.sellatix.mobile.detailui.OnClickHandler;
import com.sellatix.mobile.detailui.TelNumberOnClickHandler;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.views.ColoredDialogBuilder;

import java.sql.SQLException;

public class MitgliedDetailFragment extends DialogFragment {
    protected static final String LOG_TAG = null;
	/**
	 * The fragment arguments holding the contact model to show or the
	 * user id of the contact to load from the database.
	 */
	public static final String ARG_ITEM_MODEL = "ARG_ITEM_MODEL";
	public static final String ARG_ITEM_USER_ID = "ARG_ITEM_USER_ID";

	/**
	 * Sometimes the data needs to be loaded from DB first,
	 * so the id of the data element is stored here.
	 */
	private String mItemUserId;
	
	/**
	 * The contact this fragment is presenting.
	 */
	private ContactModel mItem = null;
	
	/**
	 * Created only in onCreateDialog, so it is null when the fragment is embedded; createView uses
	 * it for the title only when isDialog is true.
	 */
	private ColoredDialogBuilder mDialogBuilder;

	/**
	 * Relies on onCreateDialog running before onCreateView, so that onCreateView can return null
	 * in dialog mode and the dialog's own view is used instead.
	 */
	private boolean isDialog = false;

	private EinsatzDetailAdapter mAdapter;
	
	/**
	 * Assigned by inflateView in both modes; getModelFromDB posts onto it and createView fills it,
	 * so it must exist before onActivityCreated runs.
	 */
	private ListView mListView;
	

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        mDialogBuilder = new ColoredDialogBuilder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        // inflateView also stores mListView, so the later steps in onActivityCreated work in
        // dialog mode the same way as embedded.
        mDialogBuilder.setView(inflateView(inflater, null));

        isDialog = true;
        
        return mDialogBuilder.create();
    }
    
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public MitgliedDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "##### Dialog: onCreate called. #####");

		// getArguments() is dereferenced without a check, so the fragment must always be created
		// with an arguments bundle. If both keys are present, the model wins, because the user id
		// is only used while mItem is null.
		if (getArguments().containsKey(ARG_ITEM_MODEL)) {
			mItem = (ContactModel) getArguments().getSerializable(ARG_ITEM_MODEL);

		}
		if (getArguments().containsKey(ARG_ITEM_USER_ID)) {
			mItemUserId = getArguments().getString(ARG_ITEM_USER_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// In dialog mode the view was already inflated into the dialog, so no second view is
		// created here.
		return isDialog ? null : inflateView(inflater, container);
	}
	
	private View inflateView(LayoutInflater inflater, ViewGroup container) {
	    // Inflate the layout for this fragment
	    View rootView = inflater.inflate(
	            R.layout.fragment_mitglied_detail, container, false);

        mListView = (ListView) rootView.findViewById(R.id.mitgliedDetailListView);
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    Log.d(LOG_TAG, "##### Dialog: onActivityCreated called. #####");
	    super.onActivityCreated(savedInstanceState);
	    
        if (mItem != null) {
            createView();
        } else {
            // With neither argument set, mItemUserId is null and the query runs with a null id.
            getModelFromDB(mItemUserId);
        }
	}
	
	private void getModelFromDB(final String userid) {
	    HiOrgOrmDbHelper dbHelper = new HiOrgOrmDbHelper(getActivity());
	    final ContactDataSource dataSource = new ContactDataSource(getActivity(), dbHelper);
	    
	    // The query runs on the main thread after the list view's pending work, not on a
	    // background thread, so createView can touch the views directly.
	    mListView.post(new Runnable() {
	        
	        @Override
	        public void run() {
	            try {
	                mItem = dataSource.queryForUserId(userid);
	            } catch (SQLException e) {
	                Log.e(LOG_TAG, "SQLException", e);
	            }
	            createView();
	        }
	    });
	}
	
	private void createView() {

	    if (mItem != null) {
	        
	        mAdapter = new EinsatzDetailAdapter(getActivity());
	        mListView.setAdapter(mAdapter);
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long id) {
	                DetailItem item = (DetailItem) parent.getAdapter().getItem(position);

	                item.onClick(getActivity(), parent, view, position, id, null);
	            }
	        });
	        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	            @Override
	            public boolean onItemLongClick(AdapterView<?> parent,
	                    View view, int position, long id) {
	                // Returning true consumes the long press so no normal click follows; for items
	                // that are not clickable, false lets the press fall through without copying.
	                boolean retval = false;
	                DetailItem item = (DetailItem) parent.getAdapter().getItem(position);
	                if (item.isClickable()) {
	                    ClipboardManager clipMan = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	                    ClipData clip = ClipData.newPlainText("Note", item.getText());
	                    clipMan.setPrimaryClip(clip);
	                    Toast.makeText(getActivity(), R.string.text_to_clipboard, Toast.LENGTH_SHORT).show();
	                    retval = true;
	                }
	                
	                return retval;
	            }
	        });
	        
	        final Context context = getActivity();
	        // The first argument is true when embedded and false in a dialog.
	        mAdapter.addAll(mItem.getDetailList(!isDialog, new ContactDetailListCallback() {
	            
	            @Override
	            public Context getContext() {
	                return context;
	            }
	            
	            @Override
	            public OnClickHandler getTelNumOnClickHandler(String telnr) {
	                return new TelNumberOnClickHandler(telnr);
	            }
	        }));
	        
	        
	        if (isDialog) {
	            // Sets the title on the builder; the dialog itself was already created from it in
	            // onCreateDialog.
	            mDialogBuilder.setTitle(mItem.getDisplayName());
	        }
        }
	    
	}
}

/*
 * Shows one member's details as a list, either embedded in an activity or inside a dialog built
 * with ColoredDialogBuilder. onCreate takes the contact model and/or user ID from the arguments.
 * In dialog mode onCreateDialog inflates the layout and sets isDialog before onCreateView runs, so
 * onCreateView returns null. onActivityCreated then calls getModelFromDB, which either fills the
 * list at once from a model with a cached Fahrerlaubnis string or posts a task that loads the
 * model and Fahrerlaubnis rows from the database. createView fills an EinsatzDetailAdapter from
 * the model's detail list and wires item clicks and long-press copying to the clipboard.
 */
package com.sellatix.mobile.mitglieder;

import android.accounts.Account;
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

import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.EinsatzDetailAdapter;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.Fahrerlaubnis;
import com.sellatix.mobile.detailui.ContactDetailListCallback;
import com.sellatix.mobile.detailui.DetailItem;
import com.sellatix.mobile.detailui.OnClickHandler;
import com.sellatix.mobile.detailui.TelNumberOnClickHandler;
import com.sellatix.mobile.storage.ContactDataSource;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.views.ColoredDialogBuilder;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * A fragment showing the details of a single member,
 * either embedded or as a dialog.
 */
public class MitgliedDetailFragment extends DialogFragment {
    /**
     * The fragment argument representing the user ID of the member to show.
     */
    public static final String ARG_ITEM_USER_ID = "ARG_ITEM_USER_ID";
    /**
     * Argument key for a Serializable ContactModel; when it is present, onCreate uses it and the
     * database lookup of the contact can be skipped.
     */
    public static final String ARG_ITEM_MODEL = "ARG_ITEM_MODEL";
    protected static final String LOG_TAG = null;

    private EinsatzDetailAdapter mAdapter;

    private String mItemUserId;
    private ContactModel mItem;
    private ListView mListView;
    /**
     * Set to true only in onCreateDialog; it decides whether onCreateView inflates, which flag
     * getDetailList receives and whether a title is set.
     */
    private boolean isDialog = false;
    private ColoredDialogBuilder mDialogBuilder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialogBuilder = new ColoredDialogBuilder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because a dialog has no container; this call also
        // assigns mListView, which getModelFromDB needs later.
        mDialogBuilder.setView(inflateView(inflater, null));
        isDialog = true;
        return mDialogBuilder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "##### Dialog: onCreate called. #####");

        // Precondition: arguments must exist and hold at least one of the two keys, because with
        // neither mItem stays null and the fallback below dereferences it. If both are given, the
        // explicit user ID wins over the model's.
        if (getArguments().containsKey(ARG_ITEM_MODEL)) {
            mItem = (ContactModel) getArguments().getSerializable(ARG_ITEM_MODEL);
        }
        if ( getArguments().containsKey(ARG_ITEM_USER_ID)) {
            mItemUserId = getArguments().getString(ARG_ITEM_USER_ID);
        }
        if ( mItemUserId == null ) {
            mItemUserId = mItem.getUserId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // In dialog mode the layout already lives in the dialog, so no second copy is inflated.
        return isDialog ? null : inflateView(inflater, container);
    }

    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout containing the detail list.
        View rootView = inflater.inflate(R.layout.fragment_mitglied_detail, container, false);
        mListView = (ListView) rootView.findViewById(R.id.mitgliedDetailListView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d( LOG_TAG, "##### Dialog: onActivityCreated called. #####" );
        super.onActivityCreated(savedInstanceState);

        // By this point mListView is set in both modes, via onCreateView or onCreateDialog.
        getModelFromDB( mItemUserId );
    }

    private void getModelFromDB( final String userid ) {
        final HiOrgOrmDbHelper dbHelper = new HiOrgOrmDbHelper( getActivity() );
        final ContactDataSource dataSource = new ContactDataSource( getActivity(), dbHelper );
        HiOrgAccountManager accMan = HiOrgAccountManager.get( getContext() );
        Account account = accMan.getAccount();
        HiOrgAuthType auth = new HiOrgAuthType( account, getContext() );
        // This user ID comes from the signed-in account, not from the userid parameter; it filters
        // the Fahrerlaubnis query below.
        final String refUserId = auth.getUserId();
        if ( mItem != null && mItem.hasFahrerlaubnisStringCached() ) {
            // A null list means getDetailList receives no Fahrerlaubnis rows on this path.
            createView(null);
        } else {
            // post queues the work on the main thread's message queue to run later, so the queries
            // still run on the main thread.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    List<Fahrerlaubnis> fahrerlaubnisListe = null;
                    try {
                        // Only reached without a model argument, so the contact is loaded by
                        // userid here.
                        if ( mItem == null ) {
                            mItem = dataSource.queryForUserId(userid);
                        }
                        Dao<Fahrerlaubnis, Long> fahrerDao = dbHelper.createFahrerlaubnisDAO();
                        fahrerlaubnisListe = fahrerDao.queryForEq( "ref_user_id", refUserId );
                    } catch ( SQLException e ) {
                        Log.e( LOG_TAG, "SQLException", e );
                    }
                    // Runs even after an SQLException; the list is then null, and if mItem is
                    // still null createView draws nothing.
                    createView( fahrerlaubnisListe );
                }
            });
        }


    }

    private void createView(List<Fahrerlaubnis> fahrerlaubnisList) {
        if ( mItem != null ) {
            mAdapter = new EinsatzDetailAdapter( getActivity() );
            mListView.setAdapter(mAdapter);
            // Handle click events
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row is a DetailItem that handles its own click.
                    DetailItem item = (DetailItem) parent.getAdapter().getItem(position);
                    item.onClick( getActivity(), parent, view, position, id, null);
                }
            });
            // Handle long click events
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean retValue = false;
                    DetailItem item = (DetailItem) parent.getAdapter().getItem(position);
                    // Only clickable items are copied; for other items, returning false leaves the
                    // long press unconsumed.
                    if ( item.isClickable() ) {
                        // gets a handle to the clipboard service.
                        ClipboardManager clipMan = (ClipboardManager) getActivity().getSystemService( Context.CLIPBOARD_SERVICE );
                        ClipData clip = ClipData.newPlainText( "Note", item.getText() );
                        clipMan.setPrimaryClip( clip );
                        String text = getString( R.string.text_to_clipboard );
                        Toast.makeText( getActivity(), text, Toast.LENGTH_SHORT ).show();
                        retValue = true;
                    }
                    return retValue;
                }
            });        	
            // Captured once so the callback hands out the same activity context each time.
            final Context context = getActivity();
            ContactDetailListCallback callback = new ContactDetailListCallback() {

                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public OnClickHandler getTelNumOnClickHandler(String telnr) {
                    return new TelNumberOnClickHandler( telnr );
                }
            };
            // The first flag is true only when embedded; the callback supplies the context and
            // builds a TelNumberOnClickHandler for a given number.
            mAdapter.addAll(mItem.getDetailList( !isDialog, fahrerlaubnisList, callback ));        	
            // set title
            if ( isDialog ) {
                mDialogBuilder.setTitle( mItem.getDisplayName() );
            }
        }
    }
}

/*
 * Shows a multiple-choice list of message recipients, with a section for the rows the current
 * filter returns and, when needed, an extra section for recipients selected earlier that the
 * filter leaves out. onCreate reads the filter, message type, earlier selection and recipient list
 * from the arguments, and a saved list from the saved state overrides the argument list.
 * onActivityCreated then either opens the filter screen or loads the recipients, from the cached
 * list or through the message module's server request. After every change the header checkmarks
 * are worked out again from the rows below them. The hosting activity must implement Callbacks,
 * which receives the selection, list and filter and is then told to finish.
 */
package com.sellatix.mobile.nachrichten;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.sellatix.mobile.ProgressListFragment;
import com.sellatix.mobile.R;
import com.sellatix.mobile.adapters.RecipientArrayAdapter;
import com.sellatix.mobile.adapters.RecipientListItem;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;

import java.util.ArrayList;
import java.util.List;

public class RecipientListFragment extends ProgressListFragment {
    private static final String LOG_TAG = RecipientListFragment.class.getName();

    public static final String ARG_FILTER = "ARG_FILTER";
    public static final String ARG_MESSAGE_TYPE = "ARG_MESSAGE_TYPE";
    public static final String ARG_SELECTED_LIST = "ARG_SELECTED_LIST";
    public static final String ARG_ALL_RECIPIENTS = "ARG_ALL_RECIPIENTS";

    /**
     * Used to match the filter screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_RECIPIENT_FILTER = 18;

    /**
     * Key for the loaded recipient list, saved so that a recreated fragment can show it again
     * without asking the server.
     */
    private static final String STATE_ALL_RECIPIENTS = "STATE_ALL_RECIPIENTS";

    private RecipientArrayAdapter mListAdapter;

    private RecipientFilter mRecipientFilter = null;
    private NachrichtenModul.MessageType mMessageType = null;
    private NachrichtenModulFactory mNachrichtenModulFactory;
    /**
     * Stays null until a selection is passed in or a first row is checked; changeSelection creates
     * it on demand.
     */
    private RecipientSelectedListModel mSelectedRecipients = null;
    /**
     * Null means loadRecipients has to ask the server; a non-null list is shown as it is.
     */
    private RecipientListModel mRecipients = null;

    private Callbacks mCallback;

    public interface Callbacks {
        public void finish();

        public void returnSelected(RecipientSelectedListModel selectedRecipients, RecipientListModel recipients,
                RecipientFilter filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_FILTER)) {
                mRecipientFilter = (RecipientFilter) getArguments().getSerializable(ARG_FILTER);
            }
            if (getArguments().containsKey(ARG_MESSAGE_TYPE)) {
                mMessageType = (NachrichtenModul.MessageType) getArguments().getSerializable(ARG_MESSAGE_TYPE);
            }
            if (getArguments().containsKey(ARG_SELECTED_LIST)) {
                mSelectedRecipients = (RecipientSelectedListModel) getArguments().getSerializable(ARG_SELECTED_LIST);
            }
            if (getArguments().containsKey(ARG_ALL_RECIPIENTS)) {
                mRecipients = (RecipientListModel) getArguments().getSerializable(ARG_ALL_RECIPIENTS);
            }
        }

        // The saved list wins over the argument list, so after recreation the list loaded last,
        // which may come from a changed filter, is shown.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ALL_RECIPIENTS)) {
            mRecipients = (RecipientListModel) savedInstanceState.get(STATE_ALL_RECIPIENTS);
        }
        // Both the message type and the filter are required; loading and the filter screen depend
        // on them, so a missing one stops creation at once.
        if (mMessageType == null) {
            throw new IllegalStateException(LOG_TAG + ": Argument message type missing.");
        }
        if (mRecipientFilter == null) {
            throw new IllegalStateException(LOG_TAG + ": RecipientFilter is null");
        }

        mNachrichtenModulFactory = new NachrichtenModulFactory(getActivity());
        mListAdapter = new RecipientArrayAdapter(getActivity());
        setListAdapter(mListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        setHasOptionsMenu(true);

        // A default filter means no choice has been made yet, so the user picks a filter first and
        // loading waits for the result.
        if (mRecipientFilter.isDefaultFilter()) {
            showFilter();
        } else {
            loadRecipients();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_RECIPIENT_FILTER:
                switch (resultCode) {
                    case -13: // Filter-Activity wurde ohne Auswahl beendet
                        // The filter screen gave no filter to load with, so the whole recipient
                        // screen closes.
                        mCallback.finish();
                        break;
                    case Activity.RESULT_OK:
                        // A result without a filter extra changes nothing, and the current list
                        // stays.
                        if (data.hasExtra(ARG_FILTER)) {
                            mRecipientFilter = (RecipientFilter) data.getSerializableExtra(ARG_FILTER);

                            Log.d(LOG_TAG,
                                    "##### GroupBitmask selected: " + mRecipientFilter.getGroupBitmask() + " #####");

                            // Dropping the cached list makes loadRecipients fetch from the server
                            // with the new filter instead of showing the old rows again.
                            mRecipients = null;
                            loadRecipients();
                        }
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is cast here and used without checks later, so an activity that does not
        // implement it fails early.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implements Fragments callback interface!");
        }
        mCallback = (Callbacks) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recipient_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The filter menu item reopens the filter screen with the current filter already
            // filled in.
            case R.id.filter:
                showFilter();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void showFilter() {
        Intent intent = new Intent(getActivity(), RecipientFilterActivity.class);
        intent.putExtra(ARG_FILTER, mRecipientFilter);
        startActivityForResult(intent, REQUEST_CODE_RECIPIENT_FILTER);
    }

    /**
     * @param index: Wir starten genau nach diesem Index!
     */
    private void selectAll(boolean b, int index) {
        // Walks from the row after the header until the list ends or a non-element row starts the
        // next section. For example, with a header at 0, recipients at 1 and 2 and a title at 3,
        // index 0 changes rows 1 and 2. Every row gets the check state, but only recipients with
        // VersandTyp JA are added to or removed from the selection.
        for (int i = index + 1; i < getListView().getCount(); i++) {
            RecipientListItem listItem = mListAdapter.getItem(i);
            if (!listItem.getType().equals(RecipientListItem.Type.ELEMENT)) {
                break;
            }
            getListView().setItemChecked(i, b);
            if (listItem.getRecipient().getVersandTyp().equals(RecipientModel.VersandTyp.JA)) {
                changeSelection(b, listItem.getRecipient());
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (v instanceof CheckedTextView) {
            // The row's current checked state decides whether the recipient is added to or removed
            // from the selection, or whether the whole section is checked or unchecked.
            boolean checked = ((CheckedTextView)v).isChecked();
            RecipientListItem item = mListAdapter.getItem(position);

            switch (item.getType()) {
                case ELEMENT:
                    changeSelection(checked, item.getRecipient());
                    break;
                // Clicking the filtered section's header checks or unchecks every row below it.
                case TITLE_FILTERED:
                    selectAll(checked, position);
                    break;
                default:
                    throw new IllegalStateException("RecipientListItem.Type unknown: " + item.getType());
            }
        }
        // Runs after every click so that the header checkmarks match the rows again.
        checkAllItemsSelected();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list even when it is null, in which case a recreated fragment loads it again.
        outState.putSerializable(STATE_ALL_RECIPIENTS, mRecipients);
        super.onSaveInstanceState(outState);
    }

    public void returnOnlyFilter() {
        // Passes no selection; only the list and the filter go back to the activity.
        mCallback.returnSelected(null, mRecipients, mRecipientFilter);
        mCallback.finish();
    }

    public void returnSelected() {
        mCallback.returnSelected(mSelectedRecipients, mRecipients, mRecipientFilter);
        mCallback.finish();
    }

    public void returnSelected(RecipientSelectedListModel previousSelected) {
        // Replaces the current selection with the given one before returning it.
        mSelectedRecipients = previousSelected;
        returnSelected();
    }

    public RecipientSelectedListModel getSelectedList() {
        return mSelectedRecipients;
    }

    /**
     * Füllt die ListView mit der RecipientList
     */
    private void addRecipients(RecipientListModel recipients) {
        // Erstellt Liste der mit Filter gefilterten Empfänger
        mListAdapter.addAllRecipients(recipients.getRecipientList());

        // Erstellt Liste der Empfänger, die durch Filter ausgeschlossen wurden
        List<RecipientModel> notInFilteredList = new ArrayList<RecipientModel>();

        // Geht alle ausgewählten Empfänger ab und prüft ob diese in recipientList vorhanden sind
        if (mSelectedRecipients != null) {
            // Each earlier selected recipient is looked up in the adapter; rows found are checked,
            // and the others are collected for the extra section.
            for (RecipientModel sel : mSelectedRecipients.getList()) {

                // Template
                // -----------si-------------li-----
                // 0 - Title
                //     1 - Recipient 1 -- Item 1
                //     2 - Recipient 2 -- Item 2
                // 3 - Title
                //     4 - Recipient 3 -- Item 3
                //     5 - Recipient 4 -- Item 4
                int pos = mListAdapter.getPosition(sel);

                // -1 means the filter did not return this recipient.
                if (pos == -1) {
                    // Element nicht enthalten
                    notInFilteredList.add(sel);
                } else {
                    getListView().setItemChecked(pos, true);
                }
            }
        }

        // nicht im Filter enthaltene Empfänger anzeigen
        if (!notInFilteredList.isEmpty()) {
            // Recipients the filter leaves out are added under an extra header and checked, so
            // they stay selected and visible and can still be unchecked.
            mListAdapter.addTitleOther();
            mListAdapter.addAllRecipients(notInFilteredList);

            for (RecipientModel sel : notInFilteredList) {
                int pos = mListAdapter.getPosition(sel);
                getListView().setItemChecked(pos, true);
            }
        }

        mListAdapter.notifyDataSetChanged();

        // The list is cached only after the rows are in place; checkAllItemsSelected needs it to
        // be non-null to set the filtered header.
        mRecipients = recipients;

        checkAllItemsSelected();
    }

    private void checkAllItemsSelected() {
        // Filter: Title -- Item1 -- Item2 -- Title2 -- Item3
        int i; // index item iteration

        // The filtered header is set only once a list exists.
        if (mRecipients != null) {
            int anzFilterSelected = 0;
            // Ende, da Liste zu Ende oder anderer Header gefunden
            for (i = mListAdapter.getPositionTitleFiltered() + 1; i < getListView().getCount(); i++) {
                RecipientListItem listItem = mListAdapter.getItem(i);
                if (!listItem.getType().equals(RecipientListItem.Type.ELEMENT)) {
                    break;
                }
                if (listItem.getRecipient().getVersandTyp().equals(RecipientModel.VersandTyp.JA)) {
                    if (getListView().isItemChecked(i)) {
                        anzFilterSelected++;
                    }
                }
            }
            // Checked JA rows are compared with the list's getAnzOk. For example, with 3 sendable
            // recipients and all 3 checked the header is checked; with 2 checked it is unchecked.
            boolean allFilterSelected = anzFilterSelected == mRecipients.getAnzOk();

            getListView().setItemChecked(mListAdapter.getPositionTitleFiltered(), allFilterSelected);
        }

        // The extra section counts every row but only checked JA rows. So 2 rows, one checked with
        // JA and one without JA, give 1 against 2, and the header stays unchecked.
        int anzOtherSelected = 0;
        int anzOther = 0;
        int iOther = mListAdapter.getPositionTitleOther();
        // -1 means there is no extra section, so there is nothing to set.
        if (iOther != -1) {
            for (i = iOther + 1; i < getListView().getCount(); i++) {
                RecipientListItem listItem = mListAdapter.getItem(i);
                if (!listItem.getType().equals(RecipientListItem.Type.ELEMENT)) {
                    break;
                }

                if (listItem.getRecipient().getVersandTyp().equals(RecipientModel.VersandTyp.JA)) {
                    if (getListView().isItemChecked(i)) {
                        anzOtherSelected++;
                    }
                }
                anzOther++;
            }
            boolean allOtherSelected = anzOtherSelected == anzOther;

            getListView().setItemChecked(iOther, allOtherSelected);
        }
    }

    private void changeSelection(boolean checked, RecipientModel model) {
        // The selection model is created the first time a row changes.
        if (mSelectedRecipients == null) {
            mSelectedRecipients = new RecipientSelectedListModel();
        }

        if (!checked) {
            mSelectedRecipients.remove(model);
        } else {
            mSelectedRecipients.add(model);
        }
    }

    private void loadRecipients() {
        final Activity activity = getActivity();
        // A detached fragment has no activity, so nothing is loaded.
        if (activity != null) {
            // A cached list is shown straight away, with no network check.
            if (mRecipients != null) {
                addRecipients(mRecipients);
            } else {
                // Without a network and without data there is nothing to show, so the screen
                // closes after the toast.
                if (!isNetworkAvailable()) {
                    Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                    if (mRecipients == null) {
                        // Nicht ohne Daten starten
                        mCallback.finish();
                    }
                } else {
                    // The progress view is shown and, through showProgress, the options menu is
                    // hidden while the request runs.
                    showProgress(true);

                    INachrichtenModul modul = mNachrichtenModulFactory.createModul(mMessageType);
                    modul.loadRecipients(mRecipientFilter, new ServerRequestCallback(activity) {
                        @Override
                        public void onFinishedSuccessfullyUiThread(Bundle result) {
                            // The response can arrive after the view is gone; then it is dropped.
                            if (getView() == null) return;
                            // The adapter is cleared first, so a reload after a filter change does
                            // not duplicate rows.
                            mListAdapter.clear();
                            addRecipients((RecipientListModel) result
                                    .getSerializable("RESULT_RECIPIENTS"));
                            showProgress(false);
                        }

                        @Override
                        public void onErrorUiThread(int errorCode, String errorMsg) {
                            // Any error code closes the screen after a short notice.
                            Toast.makeText(activity, R.string.failure, Toast.LENGTH_SHORT).show();
                            mCallback.finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    protected boolean showProgress(boolean show) {
        boolean ret = false;
        // The options menu is toggled only when the base class reports true, and it is hidden
        // while progress shows.
        if (super.showProgress(show)) {
            ret = true;
            setHasOptionsMenu(!show);
        }
        return ret;
    }

    private boolean isNetworkAvailable() {
        return HiOrgDownloader.checkNetworkConnection(getActivity());
    }
}

/*
 * Lets the user write an SMS or an email, pick recipients in RecipientActivity and send the
 * message through a module from NachrichtenModulFactory. The action bar list offers only the
 * message types the account's permissions allow. Each selection goes to onNavigationItemSelected
 * and then to initView, which shows or hides the SMS and email controls and moves the subject into
 * or out of the message body. The recipient lists, filter, SMS balance, sender array, message type
 * and title flag are saved to the Bundle and read back in onCreate. onAttach needs a host that
 * implements both callback interfaces, and onCreate must create the factory before onCreateView
 * calls setAbsender.
 */
package com.sellatix.mobile;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.controller.OptionsMenuHandler;
import com.sellatix.mobile.data.MessageTemplateModel;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.data.types.AbsenderModel;
import com.sellatix.mobile.modul.nachrichten.INachrichtenModul;
import com.sellatix.mobile.modul.nachrichten.Message;
import com.sellatix.mobile.modul.nachrichten.NachrichtenModul;
import com.sellatix.mobile.modul.nachrichten.NachrichtenModulFactory;
import com.sellatix.mobile.modul.nachrichten.SMSModul;
import com.sellatix.mobile.modul.nachrichten.ServerRequestCallback;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.server.Perms;
import com.sellatix.mobile.server.SMSVersandart;

import java.util.LinkedList;

/**
 * Besides the Fragment lifecycle, the class acts as the action bar navigation listener for the
 * type spinner and as the TextvorlageFragment callback that receives picked templates.
 */
public class NachrichtenFragment extends Fragment implements ActionBar.OnNavigationListener,
        TextvorlageFragment.Callbacks, HiOrgMainFragment {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = NachrichtenFragment.class.getName();

    /**
     * Request KEYS for startActivityForResult
     */
    protected static final int REQUEST_CODE_RECIPIENTS = 32;

    /**
     * Persist KEYS for outState Bundle
     */
    private static final String STATE_MESSAGE_TYPE = "STATE_MESSAGE_TYPE";
    private static final String STATE_SMS_SALDO = "STATE_SMS_SALDO";
    private static final String STATE_ABSENDER_ARRAY = "STATE_ABSENDER_ARRAY";
    private static final String STATE_SELECTED_RECIPIENTS = "STATE_SELECTED_RECIPIENTS";
    /**
     * The full recipient list is kept across restarts so that openEmpfaengerList can still open
     * RecipientActivity while offline.
     */
    private static final String STATE_ALL_RECIPIENTS = "STATE_ALL_RECIPIENTS";
    private static final String STATE_SHOW_TITLE = "STATE_SHOW_TITLE";

    /**
     * Created in onCreate; setAbsender, send and getSaldo all rely on it existing.
     */
    private NachrichtenModulFactory mNachrichtenModulFactory;
    /**
     * Null until it is restored, returned by RecipientActivity or reset; initView(true) replaces
     * it with an empty model, and isFormValid counts null as zero recipients.
     */
    private RecipientSelectedListModel mSelectedRecipients = null;
    private NavDrawerCallback mNavDrawerCallback;
    /**
     * Set by onDrawerClosed and applied by setupActionBar.
     */
    private boolean mShowTitle = true;

    /**
     * Null until the first navigation callback; while null, initView does nothing.
     */
    private NachrichtenModul.MessageType mMessageType;
    private ViewNotAllowed mViewNotAllowedCallback;

    private ArrayAdapter<NachrichtenModul.MessageType> mSpinnerAdapter;
    private ArrayAdapter<SMSVersandart> mPrioAdapter;
    private ArrayAdapter<AbsenderModel> mAbsenderAdapter;
    private Spinner mSpinnerAbsender;
    private Spinner mSpinnerPriority;
    private TextView mTextNoAbsAllowed;
    private EditText mEditTextBetreff;
    private EditText mEditTextMessage;
    private View mLayoutSaldo;
    private TextView mTextSaldo;
    private ProgressBar mProgressSaldo;
    private TextView mTextViewEmpf;

    /**
     * The first navigation callback after creation must not reset recipients, so that a restored
     * selection survives the spinner reporting its initial item.
     */
    private boolean mInit = true;
    /**
     * Cached balance text; null means not loaded yet, and getSaldo reuses a non-null value unless
     * asked to refresh.
     */
    private String mSmsSaldo = null;
    /**
     * Kept so initView can reapply the sender visibility when switching back to SMS; it is false
     * for the BULK priority.
     */
    private boolean mChooseAbsAllowed;
    /**
     * Replaced by the filter that RecipientActivity returns; initView(true) resets it to the
     * default.
     */
    private RecipientFilter mRecipientFilter;

    /**
     * Save informations in outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The boolean title flag is boxed to a Boolean here, which is why getBoolean in onCreate
        // can read it back.
        outState.putSerializable(STATE_SELECTED_RECIPIENTS, mSelectedRecipients);
        outState.putSerializable(STATE_ALL_RECIPIENTS, mAllRecipients);
        outState.putSerializable(STATE_MESSAGE_TYPE, mMessageType);
        outState.putSerializable(STATE_SMS_SALDO, mSmsSaldo);
        outState.putSerializable(STATE_ABSENDER_ARRAY, mAbsenderArray);
        outState.putSerializable(STATE_SHOW_TITLE, mShowTitle);
       
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore the saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Only keys that are present are restored; missing ones keep the field initializers.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_ALL_RECIPIENTS)) {
                mAllRecipients = (RecipientListModel) savedInstanceState.get(STATE_ALL_RECIPIENTS);
            }
            if (savedInstanceState.containsKey(STATE_SELECTED_RECIPIENTS)) {
                mSelectedRecipients = (RecipientSelectedListModel) savedInstanceState.get(STATE_SELECTED_RECIPIENTS);
            }
            if (savedInstanceState.containsKey(STATE_MESSAGE_TYPE)) {
                mMessageType = (NachrichtenModul.MessageType) savedInstanceState.get(STATE_MESSAGE_TYPE);
            }
            if (savedInstanceState.containsKey(STATE_SMS_SALDO)) {
                mSmsSaldo = (String) savedInstanceState.get(STATE_SMS_SALDO);
            }
            if (savedInstanceState.containsKey(STATE_ABSENDER_ARRAY)) {
                // A stored null fails the instanceof test and leaves the array null, so
                // onCreateView falls back to loading the senders from the server.
                if (savedInstanceState.getSerializable(STATE_ABSENDER_ARRAY) instanceof AbsenderModel[]) {
                   mAbsenderArray = (AbsenderModel[]) savedInstanceState.getSerializable(STATE_ABSENDER_ARRAY); 
                } else {
                   mAbsenderArray = null; 
                }
            }
            if (savedInstanceState.containsKey(STATE_SHOW_TITLE)) {
                mShowTitle = savedInstanceState.getBoolean(STATE_SHOW_TITLE);
            }
        }
        
        // Built from the current account; a filter coming back from RecipientActivity later
        // replaces this one.
        if (mRecipientFilter == null) {
            mRecipientFilter = new RecipientFilter(HiOrgAccountManager.get(getActivity()));
        }
        
        mNachrichtenModulFactory = new NachrichtenModulFactory(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nachrichten, container, false);
        mTextViewEmpf = ((TextView) rootView.findViewById(R.id.textViewEmpfaenger));
        mEditTextBetreff = ((EditText) rootView.findViewById(R.id.editTextBetreff));
        mEditTextMessage = ((EditText) rootView.findViewById(R.id.editTextMessage));
        mLayoutSaldo = rootView.findViewById(R.id.layoutSaldo);
        mProgressSaldo = (ProgressBar) rootView.findViewById(R.id.progressSaldo); 
        mTextSaldo = (TextView) rootView.findViewById(R.id.textViewSaldo); 
        mSpinnerPriority = (Spinner) rootView.findViewById(R.id.spinnerPriority);
        mTextNoAbsAllowed = (TextView) rootView.findViewById(R.id.textNoAbsAllowed);
        
        // The priority spinner lists every SMSVersandart value in enum order.
        mPrioAdapter = new ArrayAdapter<SMSVersandart>(getActivity(),
                android.R.layout.simple_spinner_item, SMSVersandart.values());
        mPrioAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPriority.setAdapter(mPrioAdapter);
        mSpinnerPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // BULK hides the sender spinner and shows the "no sender" text instead; any other
                // priority shows the spinner.
                final SMSVersandart item = mPrioAdapter.getItem(pos);
                setChooseAbsAllowed(!item.equals(SMSVersandart.BULK));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
            
        });

        mSpinnerAbsender = (Spinner) rootView.findViewById(R.id.spinnerAbsender);
        
        mAbsenderAdapter = new ArrayAdapter<AbsenderModel>(getActivity(),
                android.R.layout.simple_spinner_item);
        mAbsenderAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerAbsender.setAdapter(mAbsenderAdapter);
        
        // A restored sender array fills the spinner without a server request; otherwise
        // setAbsender loads it asynchronously.
        if (mAbsenderArray != null) {
            mAbsenderAdapter.addAll(mAbsenderArray);
            mAbsenderAdapter.notifyDataSetChanged();
        } else {
            setAbsender();
        }

        // Focus on the recipient field opens the list unless isFormValid has just set
        // mNotOpenEmpfOnFocus; the flag is cleared on that focus, so later focus opens the list
        // again.
        mTextViewEmpf.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!mNotOpenEmpfOnFocus) {
                        openEmpfaengerList();
                    } else {
                        mNotOpenEmpfOnFocus = false;
                    }
                }
            }
        });
        mTextViewEmpf.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openEmpfaengerList();
            }
        });
        
        // A tap counts as a user request, so getSaldo shows toasts for offline or failed loads and
        // always reloads.
        mTextSaldo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mSMSSaldoLoadAutomatically = false;
                getSaldo(true);
            }
        });
        
        return rootView;
    }

    @Override
    public void onResume() {
        // mViewNotAllowedCallback comes from onAttach; the host is told when the account lacks the
        // messaging feature, and super.onResume still runs afterwards.
        Perms myPerms = new Perms(HiOrgAccountManager.get(getActivity()));
        if (!myPerms.hasNachrichtenFeature()) {
            mViewNotAllowedCallback.fragmentNotAllowed();
        }
        super.onResume();
    }

    /**
     * Exactly one of the sender spinner and the explanatory text is visible.
     */
    protected void setChooseAbsAllowed(boolean allowed) {
        mChooseAbsAllowed = allowed;
        mSpinnerAbsender.setVisibility(allowed ? View.VISIBLE : View.GONE);
        mTextNoAbsAllowed.setVisibility(!allowed ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads senders through the SMS module whatever the current type is. Errors are ignored, so
     * the spinner just stays empty. The result array is cached in mAbsenderArray so it can be
     * saved in the Bundle.
     */
    private void setAbsender() {
        final Activity activity = getActivity();
        if (activity != null) {
           final SMSModul modul = (SMSModul) mNachrichtenModulFactory.createModul(NachrichtenModul.MessageType.SMS);
           modul.getAbsender(new ServerRequestCallback(activity) {
    
                @Override
                public void onErrorUiThread(int errorCode, String errorMsg) {
                   // do nothing
                }
    
                @Override
                public void onFinishedSuccessfullyUiThread(Bundle result) {
                    final AbsenderModel[] absender = (AbsenderModel[]) result.getSerializable("RESULT_ABSENDER");
                    mAbsenderArray = absender; 
                    mAbsenderAdapter.addAll(absender);
                    mAbsenderAdapter.notifyDataSetChanged();
                }
            }); 
        }
    }
    
    /**
     * Blocks only when offline and no full list is cached; offline with a cached list the activity
     * still opens. The selection, full list and filter come back in onActivityResult.
     */
    protected void openEmpfaengerList() {
        if (!isNetworkAvailable() && mAllRecipients == null) {
            Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), RecipientActivity.class);
            intent.putExtra("ARG_MESSAGE_TYPE", mMessageType);
            intent.putExtra("ARG_SELECTED_LIST", mSelectedRecipients);
            intent.putExtra("ARG_ALL_RECIPIENTS", mAllRecipients);
            intent.putExtra("ARG_FILTER", mRecipientFilter);
    
            /** Start RecipientActivity */
            startActivityForResult(intent, REQUEST_CODE_RECIPIENTS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        setupActionBar();
    }
    
    /**
     * From API 14 on, the action bar's themed context styles the spinner items to match the bar;
     * older versions use the activity.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Context getActionBarThemedContextCompat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActivity().getActionBar().getThemedContext() : getActivity();
    }

    /**
     * Throws IllegalStateException unless the host implements both NavDrawerCallback and
     * ViewNotAllowed. The navigation list is built from permissions, SMS first and then EMAIL; for
     * example, with only RUNDMAIL, EMAIL is the single entry at position 0. With neither
     * permission the list is empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof NavDrawerCallback)) {
            throw new IllegalStateException("Activity must implement NavDrawerCallback interface");
        }
        mNavDrawerCallback = (NavDrawerCallback) activity;
        if (!(activity instanceof ViewNotAllowed)) {
            throw new IllegalStateException("Activity must implement ViewNotAllowed interface");
        }
        mViewNotAllowedCallback = (ViewNotAllowed) activity;
        
        final ActionBar actionBar = getActivity().getActionBar();
       
        LinkedList<NachrichtenModul.MessageType> spinnerTitles = new LinkedList<NachrichtenModul.MessageType>();

        Perms myPerms = new Perms(HiOrgAccountManager.get(getActivity()));
        if (myPerms.hasPerm(Perms.Perm.SMS)) {
            spinnerTitles.add(NachrichtenModul.MessageType.SMS);
        }
        if (myPerms.hasPerm(Perms.Perm.RUNDMAIL)) {
            spinnerTitles.add(NachrichtenModul.MessageType.EMAIL);
        }

        mSpinnerAdapter = new ArrayAdapter<NachrichtenModul.MessageType>(getActionBarThemedContextCompat(), R.layout.custom_actionbar_spinner, android.R.id.text1, spinnerTitles);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
    }
    
    /**
     * The title is shown only in tablet mode; the action bar is set up again to apply it.
     */
    @Override
    public void onDrawerClosed(boolean isTabletMode) {
        mShowTitle = isTabletMode;
        setupActionBar();
    }

    /**
     * List navigation shows the message type spinner in the action bar.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(mShowTitle);
    }
    
    /**
     * Puts the action bar back to standard navigation so the type spinner does not stay after this
     * fragment is gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Collects the three menu items so that showOptionsMenu can show or hide them together.
     */
    private OptionsMenuHandler mOptionsMenuHandler = new OptionsMenuHandler();
    private boolean mNotOpenEmpfOnFocus = false;
    private AbsenderModel.Type mAbsenderType;
    private AbsenderModel[] mAbsenderArray;
    private RecipientListModel mAllRecipients;
    /**
     * True until the first balance request is started; while a request counts as automatic, its
     * failure and offline messages are suppressed.
     */
    private boolean mSMSSaldoLoadAutomatically = true;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.nachrichten_fragment, menu);
        
        mOptionsMenuHandler.addMenuItem(menu.findItem(R.id.vorlage));
        mOptionsMenuHandler.addMenuItem(menu.findItem(R.id.sendMessage));
        mOptionsMenuHandler.addMenuItem(menu.findItem(R.id.action_discard));
        
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.vorlage:
            // Templates need the network; when offline the item is reported as not handled.
            // ARG_TYPE passes the current message type to the dialog.
            if (!isNetworkAvailable()) {
                Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                handled = false;
            } else {
                DialogFragment dialog = new TextvorlageFragment();
                Bundle args = new Bundle();
                args.putSerializable("ARG_TYPE", mMessageType);
                dialog.setArguments(args);
                dialog.show(getActivity().getSupportFragmentManager(), VORLAGE_DIALOG_TAG);
            }
            break;
        case R.id.sendMessage:
            send();
            break;
        case R.id.action_discard:
            // Discarding empties both text fields, and initView(true) also drops the recipients
            // and resets the filter.
            clearMessage();
            initView(true);
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void showOptionsMenu(boolean show) {
        mOptionsMenuHandler.toogleViewAll(show);
    }
    
    /**
     * Recipients reset only on a real type change after the first callback. Example: restored on
     * SMS, the first callback at SMS keeps them; switching SMS to EMAIL resets them; selecting
     * EMAIL again keeps them.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean resetRecipients = true;
        if (mInit) {
            mInit = false;
            resetRecipients= false;
        }
        
        final NachrichtenModul.MessageType newMsgType = mSpinnerAdapter
                .getItem(itemPosition);
        if (mMessageType != null && mMessageType.equals(newMsgType)) {
            resetRecipients = false; 
        }
        
        mMessageType = newMsgType;
        
        initView(resetRecipients);

        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_RECIPIENTS:
            switch (resultCode) {
            // Only RESULT_OK applies results, and each extra only if present; a cancelled activity
            // leaves the current selection, list and filter as they were.
            case Activity.RESULT_OK:
                if (data.hasExtra("ARG_SELECTED_LIST")) {
                    setSelectedRecipients((RecipientSelectedListModel) data.getSerializableExtra("ARG_SELECTED_LIST"));
                }
                
                if (data.hasExtra("ARG_ALL_RECIPIENTS")) {
                    mAllRecipients = (RecipientListModel) data.getSerializableExtra("ARG_ALL_RECIPIENTS");
                }
                
                if (data.hasExtra("ARG_FILTER")) {
                    mRecipientFilter = (RecipientFilter) data.getSerializableExtra("ARG_FILTER");
                }
                break;

            default:
                break;
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * The hint shows the list's text form. A non-empty list turns the hint to the emphasis color,
     * clears the error and makes the field not focusable in touch mode, so taps go through the
     * click listener. An empty list keeps the gray hint, and null shows the "choose recipient"
     * prompt.
     */
    private void setSelectedRecipients(RecipientSelectedListModel recipients) {
        mSelectedRecipients = recipients;
        
        boolean empfChosen = false;
        if (mSelectedRecipients != null) {
            mTextViewEmpf.setHint(mSelectedRecipients.toString());
            if (mSelectedRecipients.size() > 0) {
                empfChosen = true;
                mTextViewEmpf.setFocusableInTouchMode(false);
                mTextViewEmpf.setError(null);
            }
        } else {
            mTextViewEmpf.setHint(getString(R.string.recipient_choose));
        }
        
        final int colorRes = empfChosen ? R.color.emphasis : R.color.android_hint_gray;
        mTextViewEmpf.setHintTextColor(getResources().getColor(colorRes));
    }
    
    /**
     * Does nothing until a message type is set. A reset drops the cached full list, starts an
     * empty selection, restores the default filter and clears field errors.
     */
    private void initView(boolean resetRecipients) {
        if (mMessageType != null) {
            if (resetRecipients) {
                mAllRecipients = null;
                mSelectedRecipients = new RecipientSelectedListModel();
                mRecipientFilter.setDefaultFilter(true);
                
                /** reset errors */
                resetErrors();
            }
            
            if (mSelectedRecipients != null) {
                mTextViewEmpf.setHint(mSelectedRecipients.toString());
            } else {
                mTextViewEmpf.setHint(getString(R.string.recipient));
            }
            
            setSelectedRecipients(mSelectedRecipients);
            
            switch (mMessageType) {
            case SMS:
                // Uses the cached balance if there is one instead of forcing a reload.
                getSaldo(false);
                mSpinnerPriority.setVisibility(View.VISIBLE);
                // Reapplies the sender visibility last chosen by the priority spinner.
                setChooseAbsAllowed(mChooseAbsAllowed);
                mLayoutSaldo.setVisibility(View.VISIBLE);
                mEditTextBetreff.setVisibility(View.GONE);
                mEditTextMessage.requestFocus();
                // SMS has no subject field, so a non-empty trimmed subject is prefixed to the
                // message as "subject: ". It is skipped when the message is longer than the
                // subject and already starts with it. Example: subject "Dienst" and message
                // "Hallo" give "Dienst: Hallo"; returning to SMS later does not prefix it again.
                Editable betr = mEditTextBetreff.getText();
                Editable msg = mEditTextMessage.getText();
                final String betrStr = betr.toString().trim();
                if (betr.length() != 0) {
                    boolean paste = true;
                    if (msg.length() > betrStr.length() && betrStr.equals(msg.subSequence(0, betrStr.length()).toString())) {
                        paste = false;
                    }
                    if (paste) {
                        msg.insert(0, betrStr + ": ");
                    }
                }
                break;
            // Hides every SMS-only control and shows the subject.
            case EMAIL:
                mLayoutSaldo.setVisibility(View.GONE);
                mSpinnerPriority.setVisibility(View.GONE);
                mTextNoAbsAllowed.setVisibility(View.GONE);
                mSpinnerAbsender.setVisibility(View.GONE);
                mEditTextBetreff.setVisibility(View.VISIBLE);
                mEditTextBetreff.requestFocus();
                betr = mEditTextBetreff.getText();
                msg = mEditTextMessage.getText();
                final String betrStrE = betr.toString().trim();
                // Removes the "subject: " prefix the SMS branch added, checking the length first
                // so subSequence stays in range. Example: subject "Dienst" and message "Dienst:
                // Hallo" remove 6 + 2 = 8 characters, leaving "Hallo".
                if (betr.length() != 0 && msg.length() >= betrStrE.length() + 2 && (betrStrE + ": ").equals(msg.subSequence(0, betrStrE.length() + 2).toString())) {
                    msg.delete(0, betrStrE.length() + 2);
                }
                break;
            default:
                // Reached only for a message type without a case above.
                throw new IllegalArgumentException("MessageType unknown: "
                        + this);
            }
        }
    }

    /**
     * Also turns off touch focus on the recipient field, which isFormValid turns on only to show
     * its error.
     */
    private void resetErrors() {
        mTextViewEmpf.setFocusableInTouchMode(false);
        mTextViewEmpf.setError(null);
        mEditTextBetreff.setError(null);
        mEditTextMessage.setError(null);
    }

    /**
     * Copies the trimmed subject, text, priority and sender type into the fields that send reads.
     * Checks run as text, then subject (email only), then recipients, and each failure overwrites
     * focusView. So the last failed check gets focus; for example, empty text plus no recipients
     * shows both errors and focuses the recipient field.
     */
    private boolean isFormValid(NachrichtenModul.MessageType msgType) {
        boolean valid = true;

        resetErrors(); 
        
        /** gather content */
        mBetreff = mEditTextBetreff.getText().toString().trim();
        mText = mEditTextMessage.getText().toString().trim();
        mVersandart = (SMSVersandart) mSpinnerPriority.getSelectedItem();
        // With no sender selected, for example before the list has loaded, the previous sender
        // type is kept.
        if (mSpinnerAbsender.getSelectedItem() != null) {
            mAbsenderType = ((AbsenderModel) mSpinnerAbsender.getSelectedItem()).getType();
        }

        View focusView = null;

        /** field text required for all message types */
        if (TextUtils.isEmpty(mText)) {
            mEditTextMessage.setError(getString(R.string.error_field_required));
            focusView = mEditTextMessage;
            valid = false;
        }

        /** betreff required only for email */
        if (msgType.equals(NachrichtenModul.MessageType.EMAIL) && TextUtils.isEmpty(mBetreff)) {
            mEditTextBetreff.setError(getString(R.string.error_field_required));
            focusView = mEditTextBetreff;
            valid = false;
        }
        
        /** at least one recipient required */
        int anzRecepients = 0;
        if (mSelectedRecipients != null) {
            anzRecepients = mSelectedRecipients.size();
        }
        if (anzRecepients <= 0) {
            mTextViewEmpf.setError(getString(R.string.error_no_recipients));
            // Touch focus is enabled so requestFocus can reach the field and show its error.
            mTextViewEmpf.setFocusableInTouchMode(true);
            focusView = mTextViewEmpf;
            valid = false;
        }

        if (!valid) {
            if (focusView.equals(mTextViewEmpf)) {
                /** keep the recipient list from opening on this focus change */
                mNotOpenEmpfOnFocus = true;
            }
            focusView.requestFocus();
        }
        
        return valid;
    }

    private void send() {
        // Captured before the request so the callbacks act on the type that was actually sent,
        // even if the user switches type meanwhile.
        final NachrichtenModul.MessageType msgType = mMessageType;
        final Activity activity = getActivity();
        if (activity != null) {
            if (!isNetworkAvailable()) {
                Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_SHORT).show();
            } else {
                if (isFormValid(msgType)) {
                    // Sends only when online and the form passes validation; the Bundle keys carry
                    // the values gathered by isFormValid into the module's message.
                    final INachrichtenModul modul = mNachrichtenModulFactory.createModul(msgType);
                    final Bundle param = new Bundle();
                    param.putString("TEXT", mText);
                    param.putString("BETREFF", mBetreff);
                    param.putSerializable("VERSANDART",
                           mVersandart);
                    param.putSerializable("ABSENDER_TYPE", mAbsenderType);
                    Message message = modul.createMessage(param);
                    
                    modul.send(message, mSelectedRecipients, new ServerRequestCallback(activity) {
    
                        @Override
                        public void onErrorUiThread(int errorCode, String errorMsg) {
                            // The failure toast uses the captured activity. The view is refreshed
                            // without a reset, so the draft and recipients stay for a retry.
                            final String text = activity.getString(R.string.failure_msg, errorMsg);
                            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                            if (isAdded()) {
                                initView(false);
                            }
                        }
    
                        @Override
                        public void onFinishedSuccessfullyUiThread(Bundle result) {
                            // The toast is shown before the isAdded check because it uses the
                            // captured activity, not the fragment.
                            Toast.makeText(activity,
                                    modul.getSuccessMessage(result.getLong("RESULT_NUMBER_RECIPIENTS")),
                                    Toast.LENGTH_SHORT).show();
                            if (!isAdded()) {
                                return;
                            }
                            // After an SMS, the balance is cleared and reloaded because sending
                            // changed it.
                            if (msgType.equals(NachrichtenModul.MessageType.SMS)) {
                                mSmsSaldo = null;
                                getSaldo(true);
                            }
    
                            // On success the drawer opens, the text is cleared and the recipients
                            // are reset for the next message.
                            mNavDrawerCallback.openDrawer();
                            clearMessage();
                            initView(true);
                        }
                    });
                }
            }
        }
    }

    private void clearMessage() {
        mEditTextBetreff.setText(null);
        mEditTextMessage.setText(null);
    }
    
    /**
     * Offline, it shows the cached balance or the load prompt, with a toast only for user
     * requests. Online, forceRefresh discards the cache and a cached value is shown directly.
     * Otherwise SMS starts a request with a progress spinner, and other types hide the balance
     * area.
     */
    private void getSaldo(boolean forceRefresh) {
        final NachrichtenModul.MessageType msgType = mMessageType;
        final Activity activity = getActivity();
        if (activity != null) {
            if (!isNetworkAvailable()) {
                if (!mSMSSaldoLoadAutomatically) {
                    Toast.makeText(getActivity(), R.string.no_network_connection,
                            Toast.LENGTH_SHORT).show();
                }
                setSaldo(mSmsSaldo);
                showSaldoProgress(false);
            } else {
                if (forceRefresh){
                    mSmsSaldo = null;
                }
                if (mSmsSaldo != null) {
                    setSaldo(mSmsSaldo);
                    showSaldoProgress(false);
                } else {
                    if (!msgType.equals(NachrichtenModul.MessageType.SMS)) {
                        mLayoutSaldo.setVisibility(View.GONE);
                    } else {
                        showSaldoProgress(true);
                        // Captured before the flag is cleared below, so only a failure of a
                        // user-requested load shows a toast.
                        final boolean loadAutomatically = mSMSSaldoLoadAutomatically;
                        final SMSModul modul = (SMSModul) mNachrichtenModulFactory.createModul(msgType);
                        modul.getSaldo(new ServerRequestCallback(activity) {
    
                            @Override
                            public void onErrorUiThread(int errorCode, String errorMsg) {
                                if (isAdded()) {
                                    setSaldo(null);
                                    showSaldoProgress(false);
                                    if (!loadAutomatically) {
                                        Toast.makeText(getActivity(), R.string.sms_saldo_load_failed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
    
                            @Override
                            public void onFinishedSuccessfullyUiThread(Bundle result) {
                                if (isAdded()) {
                                    setSaldo(result.getString("RESULT_SALDO"));
                                    showSaldoProgress(false);
                                }
                            }
                        });
                        // Once the first request is started, later loads count as user requests.
                        mSMSSaldoLoadAutomatically = false;
                    }
                }
            }
        }
    }

    /**
     * Null shows the load prompt. Storing the value here means a failed load also clears the
     * cache.
     */
    private void setSaldo(String saldo) {
        final String text = saldo == null ? getString(R.string.sms_saldo_load) : getString(R.string.sms_saldo_text, saldo);
        mTextSaldo.setText(text);
        mSmsSaldo = saldo;
    }

    /**
     * The progress bar and the balance text swap visibility, so only one is shown.
     */
    private void showSaldoProgress(boolean show) {
        mTextSaldo.setVisibility(show ? View.GONE : View.VISIBLE);
        mProgressSaldo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** TextVorlageFragment.Callbacks */
    @Override
    public void pasteTemplate(MessageTemplateModel template) {
        final Editable msg = mEditTextMessage.getText();
        msg.insert(mEditTextMessage.getSelectionStart(), template.getText());
    }

    /**
     * Set by isFormValid and read by send when it builds the message parameters.
     */
    private String mText;
    private String mBetreff;
    private SMSVersandart mVersandart;
    /**
     * Tag used to show the template dialog in the activity's support fragment manager.
     */
    private static final String VORLAGE_DIALOG_TAG = "VORLAGE_DIALOG_TAG";
    /**
     * Used as the network check before templates, recipient lists, sending and balance loads.
     */
    private boolean isNetworkAvailable() {
        return HiOrgDownloader.checkNetworkConnection(getActivity());
    }
}

/*
 * Lets the user write an SMS or e-mail and send it to recipients picked in RecipientActivity. The
 * action bar list navigation picks the message type, and each pick runs initView, which shows the
 * matching widgets and moves the subject between its own field and the head of the message.
 * onCreate restores the recipients, type, SMS balance, sender list and title flag that
 * onSaveInstanceState stored. The full list, the selection and the filter go to RecipientActivity
 * as intent extras and come back in onActivityResult. send validates the form, builds the message
 * through the module factory and resets the form after a successful send.
 */
package com.sellatix.mobile.nachrichten;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sellatix.mobile.HiOrgFragment;
import com.sellatix.mobile.HiOrgMainFragment;
import com.sellatix.mobile.NavDrawerCallback;
import com.sellatix.mobile.R;
import com.sellatix.mobile.ViewNotAllowed;
import com.sellatix.mobile.adapters.ActionBarColoredArrayAdapter;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.controller.OptionsMenuHandler;
import com.sellatix.mobile.data.MessageTemplateModel;
import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.data.SmsRoute;
import com.sellatix.mobile.data.SmsRouten;
import com.sellatix.mobile.data.types.AbsenderModel;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.nachrichten.NachrichtenModul.MessageType;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.server.Perms;

import java.util.LinkedList;

/**
 * Fragment that lets the user compose and send messages to selected recipients.
 * <ul>
 * <li>There are two EditTexts for Betreff and Message</li>
 * <li>The type of the message (SMS or e-mail) is selected in the
 * {@link #initNavigationList() ActionBar Navigation List}</li>
 * <li>For SMS the route, the sender and the saldo are shown</li>
 * <li>The available message {@link MessageTemplateModel Templates} can be
 * chosen in the {@link #onOptionsItemSelected(MenuItem) Options Menu}</li>
 * </ul>
 *
 * @see RecipientActivity to select Recipients
 * @see TextvorlageFragment for the message templates dialog.
 */
public class NachrichtenFragment extends HiOrgFragment implements
		ActionBar.OnNavigationListener, TextvorlageFragment.Callbacks, HiOrgMainFragment {

	private static final String LOG_TAG = NachrichtenFragment.class.getName();

	/**
	 * Request code that onActivityResult uses to recognise the result of RecipientActivity.
	 */
	protected static final int REQUEST_CODE_RECIPIENTS = 32;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; both places must use
	 * the same keys.
	 */
	private static final String STATE_SELECTED_RECIPIENTS = "STATE_SELECTED_RECIPIENTS";
	private static final String STATE_ALL_RECIPIENTS = "STATE_ALL_RECIPIENTS";
	private static final String STATE_MESSAGE_TYPE = "STATE_MESSAGE_TYPE";
	private static final String STATE_SMS_SALDO = "STATE_SMS_SALDO";
	private static final String STATE_ABSENDER_ARRAY = "STATE_ABSENDER_ARRAY";
	private static final String STATE_SHOW_TITLE ="STATE_SHOW_TITLE";

	/**
	 * Fragment manager tag under which the template dialog is shown.
	 */
	private static final String VORLAGE_DIALOG_TAG = "VORLAGE_DIALOG_TAG";

	/**
	 * Null until recipients are chosen or restored; initView(true) replaces it with an empty list.
	 */
	private RecipientSelectedListModel mSelectedRecipients=null;
	private RecipientListModel mAllRecipients;
	/**
	 * Current Spinner selected Message Type
	 */
	private MessageType mMessageType;

	private EditText mEditTextBetreff;
	private EditText mEditTextMessage;
	private View mLayoutSaldo;
	private ProgressBar mProgressSaldo;
	private TextView mTextSaldo;
	private Spinner mSpinnerPriority, mSpinnerAbsender;
	private TextView mTextNoAbsAllowed;
	private ArrayAdapter<SmsRoute> mPrioAdapter;
	private ArrayAdapter<AbsenderModel> mAbsenderAdapter;
	private ArrayAdapter<MessageType> mSpinnerAdapter;
	private RecipientFilter mRecipientFilter;
	private SmsRouten mSmsRouten;
	/**
	 * Controls whether the action bar title is shown next to the navigation list; onDrawerClosed
	 * sets it and it survives rotation through the saved state.
	 */
	private boolean mShowTitle=true;

	/**
	 * True until the first onNavigationItemSelected call, so that this first call keeps recipients
	 * restored from saved state.
	 */
	private boolean mInit=true;
	/**
	 * Last route picked in the priority spinner, or null; initView passes it to
	 * setChooseAbsAllowed again whenever SMS is shown.
	 */
	private SmsRoute mChooseAbsAllowed;

	/* form values */
	private String mBetreff, mText;
	private SmsRoute mSmsRoute;
	private AbsenderModel.Type mAbsenderType;
	/**
	 * Cached sender list from the server, kept across rotation so onCreateView does not request it
	 * again.
	 */
	private AbsenderModel mAbsenderArray[];
	/**
	 * Cached SMS balance text; null means it is not known and getSaldo will request it.
	 */
	private String mSmsSaldo = null;
	private NachrichtenModulFactory mNachrichtenModulFactory;
	private UserData mUserData;
	private TextView mTextViewEmpf;
	/**
	 * One-shot flag: set by isFormValid before it moves focus to the recipient field, and cleared
	 * by the focus listener instead of opening the list.
	 */
	private boolean mNotOpenEmpfOnFocus =false;
	/**
	 * Stays true until the first server request for the balance, so an automatic first load that
	 * fails shows no toast; a tap on the balance text also clears it.
	 */
	private boolean mSMSSaldoLoadAutomatically = true;
	private OptionsMenuHandler mOptionsMenuHandler =new OptionsMenuHandler();
	private NavDrawerCallback mNavDrawerCallback;
	private ViewNotAllowed mViewNotAllowedCallback;

    /**
     * Keeps initNavigationList from building the adapter again when setupActionBar runs a second
     * time, for example after the drawer closes.
     */
    private boolean mNavigationListInitialized=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null bundle means a fresh start, and the fields keep their defaults.
		if (savedInstanceState != null) {
			/* Restore state from screen orientation changes */
			/* Getting restored values works fine even if null */
			if (savedInstanceState.containsKey(STATE_ALL_RECIPIENTS))
				mAllRecipients = (RecipientListModel) savedInstanceState
						.get(STATE_ALL_RECIPIENTS);
			if (savedInstanceState.containsKey(STATE_SELECTED_RECIPIENTS))
				mSelectedRecipients = (RecipientSelectedListModel) savedInstanceState
						.get(STATE_SELECTED_RECIPIENTS);
			if (savedInstanceState.containsKey(STATE_MESSAGE_TYPE))
				mMessageType = (MessageType) savedInstanceState
						.get(STATE_MESSAGE_TYPE);
			if (savedInstanceState.containsKey(STATE_SMS_SALDO))
				mSmsSaldo = (String) savedInstanceState.get(STATE_SMS_SALDO);
			// Anything other than an AbsenderModel[] under this key leaves the cache null, and
			// onCreateView then requests the senders from the server.
			if(savedInstanceState.containsKey(STATE_ABSENDER_ARRAY)) {
				if (savedInstanceState.getSerializable(STATE_ABSENDER_ARRAY) instanceof AbsenderModel[]) {
					mAbsenderArray = (AbsenderModel[]) savedInstanceState.getSerializable(STATE_ABSENDER_ARRAY);
				} else {
					mAbsenderArray = null;
				}
			}
			if(savedInstanceState.containsKey(STATE_SHOW_TITLE))
				mShowTitle=savedInstanceState.getBoolean(STATE_SHOW_TITLE);
		}
		// The routes and the recipient filter are set up here and not in onCreateView, so
		// recreating the view keeps the filter the user changed in RecipientActivity.
		mSmsRouten = SmsRouten.getDefaults();
		mUserData = UserData.get(getContext());
		if(mRecipientFilter==null)
			mRecipientFilter=new RecipientFilter(mUserData);
		mNachrichtenModulFactory=new NachrichtenModulFactory(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.fragment_nachrichten, container,
				false);
		mUserData=UserData.get(getContext());

		mTextViewEmpf = (TextView) rootView.findViewById(R.id.textViewEmpfaenger);
		mEditTextBetreff = (EditText) rootView.findViewById(R.id.editTextBetreff);
		mEditTextMessage = (EditText) rootView.findViewById(R.id.editTextMessage);
		mLayoutSaldo = rootView.findViewById(R.id.layoutSaldo);
		mProgressSaldo = (ProgressBar) rootView.findViewById(R.id.progressSaldo);
		mTextSaldo = (TextView) rootView.findViewById(R.id.textViewSaldo);
		mSpinnerPriority = (Spinner) rootView.findViewById(R.id.spinnerPriority);
		mTextNoAbsAllowed = (TextView) rootView.findViewById(R.id.textNoAbsAllowed);
		// Without routes mPrioAdapter stays null, so the spinner gets a null adapter and stays
		// hidden; initView hides it again for SMS in that case.
		if (mSmsRouten == null || mSmsRouten.isEmpty()) {
			mSpinnerPriority.setVisibility(View.GONE);
		} else {
			mPrioAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mSmsRouten);
			mPrioAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		mSpinnerPriority.setAdapter(mPrioAdapter);
		mSpinnerPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
			                           long id) {
				// Only runs once an adapter is set, so mPrioAdapter is not null here; the picked
				// route decides whether a sender may be chosen.
				SmsRoute item = mPrioAdapter.getItem(pos);
				if (item != null) {
					setChooseAbsAllowed(item);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }

		});
		mSpinnerAbsender = (Spinner) rootView.findViewById(R.id.spinnerAbsender);
		mAbsenderAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item);
		mAbsenderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerAbsender.setAdapter(mAbsenderAdapter);
		// A restored sender list is used directly; otherwise setAbsender loads it from the server
		// and fills the adapter when the answer arrives.
		if (mAbsenderArray != null) {
			mAbsenderAdapter.addAll(mAbsenderArray);
			mAbsenderAdapter.notifyDataSetChanged();
		} else {
			setAbsender();
		}
		// The recipient field opens RecipientActivity both on focus and on click, so one tap opens
		// the list whether or not the field was focused before.
		mTextViewEmpf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				/* Load on focus */
				if (hasFocus) {
					/*
					 * mNotOpenEmpfOnFocus is set when the form validation moves the focus
					 * here; in that case the recipient list is not opened once.
					 */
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
		mTextSaldo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual tap counts as user-triggered, so getSaldo shows a toast if it fails or
				// if there is no network.
				mSMSSaldoLoadAutomatically =false;
				getSaldo(true);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		// The permission check runs on every resume; without the messages feature the activity is
		// told through the ViewNotAllowed callback.
		Perms myPerms=new Perms(UserData.get(getActivity()));
		if(!myPerms.hasNachrichtenFeature())
			mViewNotAllowedCallback.fragmentNotAllowed();
		super.onResume();
	}

	/**
	 * A null route counts as allowed, so the sender spinner shows until a route is picked. For a
	 * route that forbids choosing the sender, the spinner hides and a text naming the route takes
	 * its place.
	 */
	protected void setChooseAbsAllowed(@Nullable SmsRoute item) {
		boolean allowed;
		if (item==null || item.chooseAbsAllowed()) {
			allowed=true;
		} else {
			allowed=false;
		}
		mChooseAbsAllowed=item;
		mSpinnerAbsender.setVisibility(allowed?View.VISIBLE:View.GONE);
		mTextNoAbsAllowed.setVisibility(allowed?View.GONE:View.VISIBLE);
		if(item!=null)
			mTextNoAbsAllowed.setText(getString(R.string.sms_choose_abs_not_allowed,item.getBezeichnung()));
	}

	/**
	 * Fetches the senders through the SMS module and appends them to the adapter when the request
	 * succeeds; a failed request leaves the spinner empty and sets no cache.
	 */
	private void setAbsender() {
		Activity activity=getActivity();
		if(activity!=null) {
			SMSModul modul= (SMSModul) mNachrichtenModulFactory.createModul(MessageType.SMS);
			modul.getAbsender(new ServerRequestCallback(activity) {
				@Override
				public void onErrorUiThread(int errorCode, String errorMsg) { }

				@Override
				public void onFinishedSuccessfullyUiThread(Bundle result) {
					// The sender array is cached before it is added, so a rotation after this
					// point reuses it.
					AbsenderModel[] absender = (AbsenderModel[]) result
							.getSerializable("RESULT_ABSENDER");
					mAbsenderArray = absender;
					mAbsenderAdapter.addAll(absender);
					mAbsenderAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * Without network the list can still open if the full recipient list is cached from an earlier
	 * visit, since it is handed to RecipientActivity as an extra.
	 */
	protected void openEmpfaengerList() {
		if(!isNetworkAvailable() && mAllRecipients==null){
			showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
		}else{
			final Intent intent=new Intent(getActivity(),RecipientActivity.class);
			// These extra keys are the ones onActivityResult reads back.
			intent.putExtra("ARG_MESSAGE_TYPE",mMessageType);
			intent.putExtra("ARG_SELECTED_LIST",mSelectedRecipients);
			intent.putExtra("ARG_ALL_RECIPIENTS",mAllRecipients);
			intent.putExtra("ARG_FILTER",mRecipientFilter);
			startActivityForResult(intent, REQUEST_CODE_RECIPIENTS);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the activity exists because setupActionBar reads the activity's ActionBar.
		setHasOptionsMenu(true);
		setupActionBar();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each value is stored even when it is null; onCreate then finds the key and restores the
		// null.
		outState.putSerializable(STATE_SELECTED_RECIPIENTS, mSelectedRecipients);
		outState.putSerializable(STATE_ALL_RECIPIENTS, mAllRecipients);
		outState.putSerializable(STATE_MESSAGE_TYPE, mMessageType);
		outState.putSerializable(STATE_SMS_SALDO, mSmsSaldo);
		outState.putSerializable(STATE_ABSENDER_ARRAY, mAbsenderArray);
		outState.putSerializable(STATE_SHOW_TITLE, mShowTitle);

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Fails early with IllegalStateException unless the host activity implements both callbacks
	 * that this fragment calls later.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Holding on to reference of NavigationDrawerCallbacks
		if (!(activity instanceof NavDrawerCallback)) {
			throw new IllegalStateException(
					"Activity must implement NavDrawerCallback interface");
		}
		mNavDrawerCallback = (NavDrawerCallback) activity;
		if (!(activity instanceof ViewNotAllowed)) {
			throw new IllegalStateException(
					"Activity must implement ViewNotAllowed interface");
		}
		mViewNotAllowedCallback = (ViewNotAllowed) activity;
	}
	
	/**
	 * In tablet mode the title stays visible next to the navigation list; otherwise it is hidden.
	 */
	@Override
	public void onDrawerClosed(boolean isTabletMode) {
		mShowTitle = isTabletMode;
		setupActionBar();
	}

	/**
	 * Switches the action bar to list navigation; building the list happens only once, through
	 * initNavigationList.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayShowTitleEnabled(mShowTitle);
		initNavigationList();
	}

	private void initNavigationList() {

		if(!mNavigationListInitialized) {
			final ActionBar actionBar=getActivity().getActionBar();
			// The list holds only the types the user may send: SMS, then e-mail. With both
			// permissions SMS is at position 0 and e-mail at 1.
			LinkedList<MessageType> spinnerTitles = new LinkedList<>();
			Perms myPerms=new Perms(UserData.get(getActivity()));
			if(myPerms.hasPerm(Perms.Perm.SMS))
				spinnerTitles.add(MessageType.SMS);
			if(myPerms.hasPerm(Perms.Perm.RUNDMAIL))
				spinnerTitles.add(MessageType.EMAIL);
			mSpinnerAdapter = new ActionBarColoredArrayAdapter<>(getActionBarThemedContextCompat(),
					R.layout.custom_actionbar_spinner, android.R.id.text1, spinnerTitles);
      /*
       * Specify a SpinnerAdapter to populate the dropdown list.
       */
			mSpinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Set up the dropdown list navigation in the action bar.
			actionBar.setListNavigationCallbacks(
					// Specify a SpinnerAdapter to populate the dropdown list.
					mSpinnerAdapter, this);
			// Position 1 is e-mail only when both types are in the list, so the stored e-mail
			// preference is applied only with both permissions. With e-mail alone, e-mail is
			// already at position 0.
			if(myPerms.hasPerms(Perms.Perm.SMS,Perms.Perm.RUNDMAIL) && UserPrefs.get(getActivity()).getNachrichtentypIsMail())
				actionBar.setSelectedNavigationItem(1);

			mNavigationListInitialized=true;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Puts the shared action bar back into standard mode so other screens do not inherit the
		// message type list.
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.nachrichten_fragment, menu);
		// The three items are registered so that showOptionsMenu can show or hide them together.
		mOptionsMenuHandler.addMenuItem(menu.findItem(R.id.vorlage));
		mOptionsMenuHandler.addMenuItem(menu.findItem(R.id.sendMessage));
		mOptionsMenuHandler.addMenuItem(menu.findItem(R.id.action_discard));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		boolean handel=true;
		switch (item.getItemId()) {
		// Offline the template dialog is not opened and the click is reported as not handled.
		case R.id.vorlage: {
			if (!isNetworkAvailable()) {
				showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
				handel=false;
				break;
			}
			DialogFragment dialog = new TextvorlageFragment();
			Bundle args = new Bundle();
			// The dialog is told the current message type and gets this fragment as its target;
			// this fragment implements the dialog's Callbacks interface.
			args.putSerializable("ARG_TYPE", mMessageType);
			dialog.setArguments(args);
			dialog.setTargetFragment(this, 0);
			dialog.show(getActivity().getSupportFragmentManager(),
					VORLAGE_DIALOG_TAG);
			break;
		}
		case R.id.sendMessage:
			send();
			break;
		// Discard empties both text fields and also resets recipients, filter and errors through
		// initView(true).
		case R.id.action_discard:
			clearMessage();
			initView(true);
			break;
		default:
			handel=super.onOptionsItemSelected(item);
		}
		return handel;
	}
	@Override
	public void showOptionsMenu(boolean show) {
		mOptionsMenuHandler.toogleViewAll(show);
	}

	/**
	 * getThemedContext needs API level 14; older versions fall back to the activity context.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		// From Ice Cream Sandwich on, the ActionBar can give us a themed context
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getActivity().getActionBar().getThemedContext();
		} else {
			return getActivity();
		}
	}

	/**
	 * Recipients are reset only for a real change of type. Example: restored with SMS selected,
	 * the first call for position 0 (SMS) keeps them because of mInit; a later switch from SMS to
	 * e-mail resets them; picking SMS again while on SMS keeps them.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		boolean resetRecipients=true;
		// The first selection keeps the restored recipients
		if(mInit) {
			mInit=false;
			resetRecipients = false;
		}
		MessageType newMsgType= mSpinnerAdapter.getItem(itemPosition);
		if(mMessageType!=null && mMessageType.equals(newMsgType)) {
			resetRecipients=false;
		}

		mMessageType=newMsgType;
		initView(resetRecipients);
		return true;
	}

	/**
	 * Only a RESULT_OK from RecipientActivity is used; a cancel keeps the previous selection, list
	 * and filter.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_RECIPIENTS:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Each extra is read only if present, so a missing key leaves the field unchanged.
				if(data.hasExtra("ARG_SELECTED_LIST"))
					setSelectedRecipients((RecipientSelectedListModel) data.getSerializableExtra("ARG_SELECTED_LIST"));
				if(data.hasExtra("ARG_ALL_RECIPIENTS"))
					mAllRecipients=(RecipientListModel) data.getSerializableExtra("ARG_ALL_RECIPIENTS");
				if(data.hasExtra("ARG_FILTER"))
					mRecipientFilter=(RecipientFilter) data.getSerializableExtra("ARG_FILTER");
				break;
			}

			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The hint shows the selection as text; with at least one recipient it gets the emphasis
	 * colour, the error is cleared and the field can no longer take focus by touch.
	 */
	private void setSelectedRecipients(RecipientSelectedListModel selectedRecipients) {
			this.mSelectedRecipients = selectedRecipients;
			boolean empfChosen=false;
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
		int id = empfChosen ? R.color.emphasis : R.color.android_hint_gray;
		mTextViewEmpf.setHintTextColor(getResources().getColor(id));
	}

	/**
	 * The type switch runs only once a type is known; before the first navigation callback
	 * mMessageType is null and nothing happens. A reset empties the selection, drops the cached
	 * full list so RecipientActivity loads it again, and restores the default filter.
	 */
	private void initView(boolean resetRecipients) {
		if (mMessageType != null) {
			if (resetRecipients) {
				mAllRecipients = null;
				mSelectedRecipients= new RecipientSelectedListModel();
				mRecipientFilter.setDefaultFilter(true);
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
				// The balance is cached, so switching back to SMS does not request it again unless
				// the cache was cleared.
				getSaldo(false);
				boolean showSmsRoutenSpinner=true;
				if(mSmsRouten==null || mSmsRouten.isEmpty())
					showSmsRoutenSpinner=false;
				mSpinnerPriority.setVisibility(showSmsRoutenSpinner ?View.VISIBLE:View.GONE);
				// Shows the sender spinner or the not-allowed text for the route picked last.
				setChooseAbsAllowed(mChooseAbsAllowed);
				mLayoutSaldo.setVisibility(View.VISIBLE);
				// SMS has no subject, so the subject field is hidden but keeps its text, and the
				// text moves into the message instead.
				mEditTextBetreff.setVisibility(View.GONE);
				mEditTextMessage.requestFocus();
				//Handle Betreff & Text
				Editable betr=mEditTextBetreff.getText();
				Editable msg=mEditTextMessage.getText();
				String betrStr=(betr.toString()).trim();
				if(betr.length()!=0) {
					// The subject is put in front as "subject: " unless the message already starts
					// with it. Example: subject "Treffen" and message "morgen" become "Treffen:
					// morgen"; a second switch to SMS finds "Treffen" at the start and adds
					// nothing.
					boolean paste=true;
					if(msg.length()>betrStr.length() && betrStr.equals(msg.subSequence(0,betrStr.length()).toString()))
						paste=false;
					if(paste)
						msg.insert(0,betrStr+": ");
				}

				break;
			case EMAIL:
				mLayoutSaldo.setVisibility(View.GONE);
				mSpinnerPriority.setVisibility(View.GONE);
				mTextNoAbsAllowed.setVisibility(View.GONE);
				mSpinnerAbsender.setVisibility(View.GONE);
				mEditTextBetreff.setVisibility(View.VISIBLE);
				mEditTextBetreff.requestFocus();
				betr=mEditTextBetreff.getText();
				msg=mEditTextMessage.getText();
				betrStr=(betr.toString()).trim();
				// Removes the prefix that the SMS branch added, only when the message starts with
				// exactly "subject: ". Example: "Treffen: morgen" with subject "Treffen" checks
				// the first 7+2=9 characters and leaves "morgen".
				if(betr.length()!=0 && msg.length()>=(betrStr.length()+2) &&  (betrStr+": ").equals(msg.subSequence(0, betrStr.length()+2).toString())) {
					msg.delete(0, betrStr.length()+2);
				}
				break;
			default:
				throw new IllegalArgumentException("MessageType unknown: "+this);
			}

		}
	}

	/**
	 * Clearing focusableInTouchMode stops the recipient field from taking focus by touch again
	 * once its error is gone.
	 */
	private void resetErrors() {
		mTextViewEmpf.setFocusableInTouchMode(false);
		mTextViewEmpf.setError(null);
		mEditTextBetreff.setError(null);
		mEditTextMessage.setError(null);
	}

	/**
	 * Checks the message, then the e-mail subject, then the recipients. Each failure overwrites
	 * focusView, so focus goes to the last failed field: an empty recipient list wins over an
	 * empty subject, which wins over an empty message.
	 */
	private boolean isFormValid(MessageType msgType) {
		View focusView = null;
		boolean cancel=false;
		resetErrors();

		// Store values at the time of the send attempt.
		mBetreff = mEditTextBetreff.getText().toString().trim();
		mText = mEditTextMessage.getText().toString().trim();
		// The route is null when the priority spinner has no adapter.
		mSmsRoute = (SmsRoute) mSpinnerPriority.getSelectedItem();
		// With no sender selected, the sender type from the previous attempt, or null, is kept.
		if (mSpinnerAbsender.getSelectedItem()!=null)
			mAbsenderType = ((AbsenderModel) mSpinnerAbsender.getSelectedItem()).getType();

		if (TextUtils.isEmpty(mText)) {
			mEditTextMessage.setError(getString(R.string.error_field_required));
			focusView = mEditTextMessage;
			cancel = true;
		}
		if (msgType.equals(MessageType.EMAIL)) {
			if (TextUtils.isEmpty(mBetreff)) {
				mEditTextBetreff
						.setError(getString(R.string.error_field_required));
				focusView = mEditTextBetreff;
				cancel = true;
			}
		}
		int anzRecepients = 0;
		if (mSelectedRecipients != null) {
			anzRecepients = mSelectedRecipients.size();
		}
		if (anzRecepients <= 0) {
			mTextViewEmpf.setError(getString(R.string.error_no_recipients));
			// The field must accept focus in touch mode before requestFocus below can move focus
			// to it and show the error.
			mTextViewEmpf.setFocusableInTouchMode(true);
			focusView = mTextViewEmpf;
			cancel = true;
		}
		if (cancel) {
			/*
			 * Keep the recipient list from opening when the focus is moved to
			 * the recipient field to show the error.
			 */
			if (focusView.equals(mTextViewEmpf)) {
				mNotOpenEmpfOnFocus=true;
			}
			focusView.requestFocus();
		}
		return !cancel;
	}

	private void send() {
		// The type is captured so the callback acts on the type that was sent even if the user
		// switches type while the request runs.
		final MessageType msgType = mMessageType;
		Activity activity=getActivity();
		if(activity!=null) {
			if (!isNetworkAvailable()) {
				showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
			} else if (isFormValid(msgType)) {
				final INachrichtenModul modul = mNachrichtenModulFactory.createModul(msgType);
				Bundle param = new Bundle();
				// Parameter keys that the module's createMessage reads.
				param.putString("TEXT", mText);
				param.putString("BETREFF", mBetreff);
				param.putSerializable("SMS_ROUTE", mSmsRoute);
				param.putSerializable("ABSENDER_TYPE", mAbsenderType);
				final Message message = modul.createMessage(param);
				modul.send(message, mSelectedRecipients, new ServerRequestCallback(activity) {

					@Override
					public void onFinishedSuccessfullyUiThread(Bundle result) {
						// The answer can arrive after the fragment is detached; then it is
						// dropped, because getActivity and the views are no longer usable.
						if (!isAdded())
							return;
						/* The keyboard is still visible */
						View view = getActivity().getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						/* Saldo neu laden */
						if (msgType.equals(MessageType.SMS)) {
							mSmsSaldo = null;
							getSaldo(true);
						}
						mNavDrawerCallback.openDrawer();
						clearMessage();
						long anzEmpf = result.getLong("RESULT_NUMBER_RECIPIENTS");
						showToast(modul.getSuccessMessage(anzEmpf), Toast.LENGTH_SHORT);

						// back to default view
						initView(true);

					}

					@Override
					public void onErrorUiThread(int errorCode, String errorMsg) {
						if (!isAdded())
							return;
						String text = getString(R.string.failure_msg, errorMsg);
						showToast(text, Toast.LENGTH_SHORT);
						// On failure the text and recipients stay so the user can try again;
						// initView(false) only refreshes the widgets for the current type.
						initView(false);
					}

				});
			}
		}
	}

	private void clearMessage() {
		mEditTextBetreff.setText(null);
		mEditTextMessage.setText(null);
	}

	/**
	 * Offline, the cached balance is shown, or the load prompt if none is cached. Online,
	 * forceRefresh drops the cache; a cached value is shown without a request, and otherwise SMS
	 * triggers a server request while the progress bar shows.
	 */
	private void getSaldo(boolean forceRefresh) {
		final MessageType msgType = mMessageType;
        Activity activity=getActivity();
        if(activity!=null) {
            if (!isNetworkAvailable()) {
                if(!mSMSSaldoLoadAutomatically)
                    showToast(R.string.no_network_connection, Toast.LENGTH_SHORT);
                setSaldo(mSmsSaldo);
                showSaldoProgress(false);
            } else {
                if (forceRefresh)
                    mSmsSaldo = null;
                if (mSmsSaldo != null) {
                    setSaldo(mSmsSaldo);
                    showSaldoProgress(false);
                } else {
                    if (msgType.equals(MessageType.SMS)) {
                        showSaldoProgress(true);
                        SMSModul modul = (SMSModul) mNachrichtenModulFactory.createModul(msgType);
                        // The flag's value is captured before it is cleared below, so only this
                        // request remembers whether it was the silent automatic first load.
                        final boolean loadAutomatically = mSMSSaldoLoadAutomatically;
                        modul.getSaldo(new ServerRequestCallback(activity) {

                            @Override
                            public void onFinishedSuccessfullyUiThread(Bundle result) {
                                if (isAdded()) {
                                    String saldo = result.getString("RESULT_SALDO");
                                    setSaldo(saldo);
                                    showSaldoProgress(false);
                                }
                            }

                            @Override
                            public void onErrorUiThread(int errorCode, String errorMsg) {
                                if (isAdded()) {
                                    setSaldo(null);
                                    showSaldoProgress(false);
                                    if(!loadAutomatically)
                                        showToast(R.string.sms_saldo_load_failed, Toast.LENGTH_SHORT);
                                }
                            }

                        });
                        // Cleared right after the first request starts, so every later failure or
                        // offline attempt shows a toast.
                        mSMSSaldoLoadAutomatically = false;
                    } else
                        mLayoutSaldo.setVisibility(View.GONE);
                }
            }
        }
	}

	/**
	 * Also updates the cache: a null argument shows the load prompt and clears mSmsSaldo, so the
	 * next getSaldo sends a request again.
	 */
	private void setSaldo(String saldo) {
		String s;
		if (saldo == null) {
			s = getString(R.string.sms_saldo_load);
		} else {
			s = getString(R.string.sms_saldo_text, saldo);
		}
		mTextSaldo.setText(s);
		mSmsSaldo = saldo;
	}

	/**
	 * The text and the progress bar swap places; one of the two is visible at any time.
	 */
	private void showSaldoProgress(boolean show) {
		mTextSaldo.setVisibility(show ? View.GONE : View.VISIBLE);
		mProgressSaldo.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Textvorlagen dialog has been clicked and message has to be added into the
	 * Textfield at the cursor position
	 */
	@Override
	public void pasteTemplate(MessageTemplateModel template) {
		// The template text goes in at the cursor position without replacing any selected text.
		Editable msg = mEditTextMessage.getText();
		msg.insert(mEditTextMessage.getSelectionStart(), template.getText());
	}

	/**
	 * Every network check in this fragment goes through this one helper.
	 */
	private boolean isNetworkAvailable() {
		return HiOrgDownloader.checkNetworkConnection(getActivity());
	}


}

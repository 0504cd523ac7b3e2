/*
 * Shows a dialog in which the user picks a message template from a spinner and hands it back to
 * whoever opened it. onCreateDialog restores any templates kept from a previous instance, builds
 * the content view and requires a message type argument. It then fills the spinner either from the
 * kept result or through a module built by NachrichtenModulFactory, whose callback swaps the
 * progress layout for the template layout. Selecting an entry shows its text, and the positive
 * button passes the current selection to the Callbacks listener resolved in onAttach.
 */
package com.sellatix.mobile.nachrichten;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.MessageTemplateModel;
import com.sellatix.mobile.data.MessageTemplateResponseModel;
import com.sellatix.mobile.views.ColoredDialogBuilder;

import java.util.LinkedList;
import java.util.List;

public class TextvorlageFragment extends DialogFragment implements OnItemSelectedListener{
	
	private static final String STATE_TEMPLATES = "STATE_TEMPLATES";

	public static final String ARG_TYPE = "ARG_TYPE";

	/**
	 * Receives the chosen template; it may be the placeholder entry with empty text, or null after
	 * onNothingSelected.
	 */
	public interface Callbacks{
		
		public void pasteTemplate(MessageTemplateModel template);
		
	}
	
	private View mProgressBar;
	private View mLayoutNoItems;
	
	private EditText mTextVorlagen;

	private Spinner mSpinnerVorlagen;

	private ArrayAdapter<MessageTemplateModel> mAdapter;

	private Callbacks mListener;

	private View mLayoutProgress;
	
	private View mLayoutTemplate;

	/**
	 * Last loaded template list, kept across recreation; null means it must be fetched again.
	 */
	private MessageTemplateResponseModel mTemplates;

	/**
	 * Entry currently chosen in the spinner; set by onItemSelected and cleared by
	 * onNothingSelected.
	 */
	private MessageTemplateModel mSelectedTemplate;
	
	private NachrichtenModul.MessageType mMessageType;
	
	private NachrichtenModulFactory mNachrichtenModulFactory;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		super.onCreateDialog(savedInstanceState);
		
		// Reusing the saved list lets loadTemplates fill the spinner straight away instead of
		// asking the server again after recreation.
		if (savedInstanceState != null	&& savedInstanceState.containsKey(STATE_TEMPLATES)){
			mTemplates = (MessageTemplateResponseModel) savedInstanceState.getSerializable(STATE_TEMPLATES);
		}
		
		ColoredDialogBuilder builder = new ColoredDialogBuilder(getActivity());
		builder.setTitle(R.string.dialog_templates_title);
		builder.setView(getContentView());
		// Starts with the progress layout shown and the template layout hidden until loadTemplates
		// delivers entries.
		showProgress(true);
		
		if (getArguments() != null && getArguments().containsKey(ARG_TYPE)){
			mMessageType = (NachrichtenModul.MessageType) getArguments().getSerializable(ARG_TYPE);
		}
		
		// The type picks which module loads the templates, so the dialog cannot work without
		// ARG_TYPE.
		if (mMessageType == null){
			throw new IllegalStateException("TextvorlageFragment: MessageType missing");
		}
		
		mNachrichtenModulFactory = new NachrichtenModulFactory(getActivity());
		// Must run after getContentView, because both load paths add to mAdapter and toggle the
		// layouts it finds.
		loadTemplates();
	

		builder.setPositiveButton("Übernehmen", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.pasteTemplate(mSelectedTemplate);

			}
		});
		
		// The empty listener only lets the button close the dialog without passing anything back.
		builder.setNegativeButton(R.string.btnAbort, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		return builder.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// When the server returned no templates mTemplates is null here, so the next instance
		// loads again.
		outState.putSerializable(STATE_TEMPLATES, mTemplates);
		super.onSaveInstanceState(outState);

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The fragment that opened the dialog takes the template, else the host activity must
			// implement Callbacks, and attaching fails at once otherwise.
			mListener = (Callbacks) (getTargetFragment() instanceof Callbacks ? getTargetFragment() : activity);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement Textvorlage Callbacks");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a button press after detaching does not reach a stale host.
		mListener = null;
	}
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Position 0 is the placeholder with empty text, so choosing it hides the text box while
		// keeping its space; loaded templates start at position 1.
		mSelectedTemplate = mAdapter.getItem(pos);
		if (mSelectedTemplate.getText().isEmpty()){
			mTextVorlagen.setVisibility(View.INVISIBLE);
		}
		else {
			mTextVorlagen.setVisibility(View.VISIBLE);
			mTextVorlagen.setText(mSelectedTemplate.getText());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// GONE, unlike the INVISIBLE above, also frees the space of the text box.
		mTextVorlagen.setVisibility(View.GONE);
		mSelectedTemplate = null;		
	}

	/*
	 * Internals
	 */
	
	private View getContentView(){

		LayoutInflater inflater = getActivity().getLayoutInflater();

		
		// Gives the inflated layout a parent so its own layout parameters are applied before it
		// becomes the dialog view.
		ViewGroup root = new RelativeLayout(getActivity());

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		inflater.inflate(R.layout.fragment_textvorlage, root, true);
		
		mSpinnerVorlagen = (Spinner) root.findViewById(R.id.spinner_vorlagen);
		mTextVorlagen = (EditText) root.findViewById(R.id.editTextVorlage);
		mLayoutTemplate = root.findViewById(R.id.templateLayout);
		mLayoutProgress = root.findViewById(R.id.progressLayout);
		mLayoutNoItems = root.findViewById(R.id.textViewNoItems);
		mProgressBar = root.findViewById(R.id.progressBar);
		
		List<MessageTemplateModel> items = new LinkedList<MessageTemplateModel>();
		// Placeholder prompt as the first spinner entry; with three loaded templates the adapter
		// holds four entries.
		items.add(new MessageTemplateModel(getString(R.string.dialog_template_choose_temp), ""));
		mAdapter = new ArrayAdapter<MessageTemplateModel>(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1, items);
		mSpinnerVorlagen.setAdapter(mAdapter);
		mSpinnerVorlagen.setOnItemSelectedListener(this);
		
		
		return root;
	}

	@TargetApi(13)
	private void showProgress(final boolean show) {
		// Skips the toggle while the fragment is not added to an activity, since getResources
		// needs one.
		if (isAdded()) {
			// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which
			// allow for adding concurrent animations.
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				
				int shortAnimTime = getResources().getInteger(
						android.R.integer.config_shortAnimTime);

				// Both layouts are made visible before fading so the fade can be seen; the end
				// listeners then set the final visibility to match the target alpha.
				mLayoutProgress.setVisibility(View.VISIBLE);
				mLayoutProgress.animate().setDuration(shortAnimTime)
						.alpha(show ? 1 : 0)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mLayoutProgress.setVisibility(show ? View.VISIBLE
										: View.INVISIBLE);
							}
						});
				
				
				mLayoutTemplate.setVisibility(View.VISIBLE);
				mLayoutTemplate.animate().setDuration(shortAnimTime)
						.alpha(show ? 0 : 1)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mLayoutTemplate.setVisibility(show ? View.INVISIBLE
										: View.VISIBLE);
								
							}
						});
			} else {
				// Before API 13 the two layouts are switched at once without animation.
				mLayoutProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
				mLayoutTemplate.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}
	
	private void loadTemplates() {
		// The activity is held for the toast, which may show after the dialog is gone.
		final Activity activity = getActivity();
      
        if (activity != null){
            //If we already have the result, just add it, otherwise load it
            if (mTemplates != null) {
                // Cached path: entries are appended after the placeholder and the progress layout
                // is hidden at once.
                mAdapter.addAll(mTemplates.getTemplates());
                showProgress(false);
            }
            else {
    			INachrichtenModul nachrichtenModul = mNachrichtenModulFactory.createModul(mMessageType);
            	nachrichtenModul.loadTemplates(new ServerRequestCallback(activity) {

                    @Override
                    public void onFinishedSuccessfullyUiThread(Bundle result) {
                    	// The module returns the list under this Bundle key.
                    	mTemplates = (MessageTemplateResponseModel) result.getSerializable("RESULT_TEMPLATE_MODEL");
                    	// An empty list is dropped so it is not saved, and only the progress bar
                    	// gives way to the no-items text.
                    	if (mTemplates.getTemplates().size() == 0){
                    		mTemplates = null;
                    		mProgressBar.setVisibility(View.GONE);
                    		mLayoutNoItems.setVisibility(View.VISIBLE);
                    	}
                    	else {
                    		showProgress(false);
	                        mAdapter.addAll(mTemplates.getTemplates());
                    	}

                    }

                    @Override
                    public void onErrorUiThread(int errorCode, String errorMsg) {
                    	// Any load error shows a short failure toast and closes the dialog if it
                    	// is still attached.
                    	Toast.makeText(activity, R.string.failure, Toast.LENGTH_SHORT).show();
                    	if (isAdded()) dismiss();

                    }
            		
            	});
            }
        }

    }
	
}

package com.sellatix.mobile;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.data.RecipientListModel;
import com.sellatix.mobile.data.RecipientSelectedListModel;
import com.sellatix.mobile.server.UserAppfeedback;
import com.sellatix.mobile.views.ColoredDialogBuilder;

/**
 * Select the contacts, who should get the message.
 * This Activity call the <code>RecipientListFragment</code>
 * which manage the (re)display of the data and selections of the user.
 * 
 * @see RecipientListFragment
 */
public class RecipientActivity extends FragmentActivity implements RecipientListFragment.Callbacks {
	
	/**
	 * Identify the saved state entry which contains the previous selection
	 * of the user.
	 */
	private static final String STATE_PREVIOUS_SELECTION = "STATE_PREVIOUS_SELECTION";
	private static final String LOG_TAG = RecipientActivity.class
			.getName();
	
	/** The selection, as it was before the user starts the selecting*/
	private RecipientSelectedListModel mPreviousSelectedList;
	
	
	/**
	 * {@inheritDoc}
	 * If savedInstanceState is null, a new <code>RecipientListFragment</code>
	 * is created with the initial Arguments from the Intent.
	 * Otherwise the previous selection is restored.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipient);

		// The inflater comes from the action bar's themed context so the custom view takes the
		// action bar's styling; below API 14 the activity itself is used.
		LayoutInflater inflater = (LayoutInflater) getActionBarThemedContextCompat().getSystemService(LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(
				R.layout.actionbar_custom_view_done, null);
		// Done returns the current selection through the fragment; with no RecipientListFragment
		// in the container the tap does nothing.
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipientListFragment frag = getRecipientFragment();
				if (frag != null) frag.returnSelected();
			}
		});	
		
		// Show the custom action bar view and hide the normal Home icon and title.
		final ActionBar actionBar = getActionBar();
		// The mask limits the change to these three flags; other display bits keep their current
		// values.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, and adding it again would put a second one in the container.
		if (savedInstanceState == null) {
			
			// The baseline for change detection is the selection passed in, taken before the
			// fragment can modify anything.
			setPreviousSelectedList((RecipientSelectedListModel) getIntent()
					.getSerializableExtra(
							"ARG_SELECTED_LIST"));
			// Create new RecipientListFragment and set the Arguments
			Bundle arguments = new Bundle();
			arguments.putSerializable("ARG_MESSAGE_TYPE", 
					getIntent().getSerializableExtra("ARG_MESSAGE_TYPE"));
			arguments.putSerializable("ARG_SELECTED_LIST", 
					(RecipientSelectedListModel)getIntent().getSerializableExtra("ARG_SELECTED_LIST"));
			arguments.putSerializable("ARG_ALL_RECIPIENTS",
					getIntent().getSerializableExtra("ARG_ALL_RECIPIENTS"));
			arguments.putSerializable("ARG_FILTER", getIntent().getSerializableExtra("ARG_FILTER"));
			RecipientListFragment recipientFragment = new RecipientListFragment();
			recipientFragment.setArguments(arguments);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.recipient_container, recipientFragment).commit();
		} else {
			// On recreation the baseline is restored from saved state; if the entry is absent,
			// mPreviousSelectedList stays null until getPreviousSelectedList() creates an empty
			// one.
			if (savedInstanceState
					.containsKey(STATE_PREVIOUS_SELECTION)) {
				setPreviousSelectedList((RecipientSelectedListModel) savedInstanceState
						.get(STATE_PREVIOUS_SELECTION));
			}
		}
	}

	private void setPreviousSelectedList(
			RecipientSelectedListModel selectedList) {
		// Always a fresh model, so a null argument gives an empty baseline rather than null.
		mPreviousSelectedList = new RecipientSelectedListModel();
		if (selectedList != null) {
			mPreviousSelectedList.addAll(selectedList.getList());
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recipient, menu);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.cancel:
			RecipientListFragment frag = getRecipientFragment();
			// Cancel hands the starting selection back in place of the user's changes.
			if (frag != null) frag.returnSelected(mPreviousSelectedList);
			break;
		case R.id.menuProblem:
			new UserAppfeedback(this, LOG_TAG);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The baseline must survive recreation, or a recreated activity would have nothing to
		// compare against or return on cancel.
		outState.putSerializable(STATE_PREVIOUS_SELECTION,
				mPreviousSelectedList);	
		super.onSaveInstanceState(outState);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This method check is the user had changed something.
	 * If so, a dialog is display, to ask the user to save the changes.
	 * Otherwise only the filter is returned.
	 */
	@Override
	public void onBackPressed() {
		RecipientListFragment frag = getRecipientFragment();
		if (frag != null) {
			// Changed selection: ask first. Yes returns the current selection, No returns the
			// starting one, and the third button only closes the dialog and keeps the activity
			// open.
			if (anySelectionChanged(frag)) {
				ColoredDialogBuilder builder = new ColoredDialogBuilder(this);
				builder.setMessage(getString(R.string.save_changes));
				builder.setPositiveButton(R.string.dialog_btn_positive_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								frag.returnSelected();
							}
						});
				builder.setNegativeButton(R.string.dialog_btn_negative,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dialog will close automatically
							}
						});
				
				builder.setNeutralButton(R.string.dialog_btn_negative_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								frag.returnSelected(mPreviousSelectedList);
							}
						});
				
				builder.create().show();
				// Returning here skips super.onBackPressed(), so the back press alone does not
				// finish the activity.
				return;
			}
			// Nothing changed: only the filter is handed back before the activity finishes.
			frag.returnOnlyFilter();
		}
		super.onBackPressed();
	}
	
	/**
	 * Changed means a different size, or the same size with some starting entry missing. Example:
	 * {A, B} to {A, C} is changed; {A, B} to {B, A} is not. A null selection from the fragment
	 * counts as unchanged.
	 */
	private boolean anySelectionChanged(RecipientListFragment frag) {
		boolean result = false;
		if (frag != null) {
			RecipientSelectedListModel newSelection = frag.getSelectedList();
			if (newSelection != null) {
				// getPreviousSelectedList() guarantees a non-null baseline, so the next line can
				// read the field directly.
				if (newSelection.size() == getPreviousSelectedList().size()) {
					if (newSelection.getList().containsAll(mPreviousSelectedList.getList())) {
						// Collections are equals
					} else {
						result = true;
					}
				} else { 
					result = true; 
				}
			}
		}
		
		return result;
	}
	
	private RecipientSelectedListModel getPreviousSelectedList() {
		if (mPreviousSelectedList == null) {
			mPreviousSelectedList = new RecipientSelectedListModel();
		}
		return mPreviousSelectedList;
	}

	/**
	 * {@inheritDoc}
	 * This method is called from the <code>RecipientListFragment</code>
	 * who sending the results of the recipient selection back to caller-Activity
	 */
	@Override
	public void returnSelected(RecipientSelectedListModel selectedRecipients, 
			RecipientListModel allRecipients, RecipientFilter filter) {
		
		// Only sets the result; it is delivered when the activity finishes. A null selection
		// leaves ARG_SELECTED_LIST out of the result instead of putting null.
		Intent data = new Intent();
		if (selectedRecipients != null)
			data.putExtra("ARG_SELECTED_LIST", selectedRecipients);
		data.putExtra("ARG_ALL_RECIPIENTS", allRecipients);
		data.putExtra("ARG_FILTER", filter);
		
		setResult(Activity.RESULT_OK, data);
	}
	
	/**
	 * Get the Fragment associated to this Activity.
	 * 
	 * @return the RecipientListFragment (or null)
	 */
	private RecipientListFragment getRecipientFragment() {
		RecipientListFragment fragment = null;
		Fragment frag = getSupportFragmentManager().findFragmentById(
				R.id.recipient_container);
		// instanceof also rejects null, so an empty container yields null.
		if (frag instanceof RecipientListFragment) {
			fragment = (RecipientListFragment) frag;
		}
		return (RecipientListFragment) fragment;
	}


	
	/**
	 * Backward compatible recreation of
	 * <code>android.app.Activity.getActionBar().getThemedContext()</code>.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		// 14 is ICE_CREAM_SANDWICH, matching the @TargetApi annotation.
		if (Build.VERSION.SDK_INT >= 14) {
			return getActionBar().getThemedContext();
		} else {
			return this;
		}
	}
}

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellatix.mobile.data.RecipientFilter;
import com.sellatix.mobile.server.UserAppfeedback;
import com.sellatix.mobile.views.ColoredDialogBuilder;

/**
 * This class manage the <code>RecipientFilterFragment</code>.
 * Creates the fragment with the given <code>RecipientFilter</code> Object.
 * The fragment manage the (re)display of the data and selections of the user.
 * 
 * @see RecipientActivity
 * @see RecipientFilterFragment
 */
public class RecipientFilterActivity extends FragmentActivity implements
		RecipientFilterFragment.Callbacks {

	private static final String STATE_PREVIOUS_FILTER = "STATE_PREVIOUS_FILTER";
	private static final String LOG_TAG = RecipientFilterActivity.class
			.getName();
	/**
	 * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), set when back is
	 * pressed on an unchanged default filter.
	 */
	public static final int FINISH_EMPF_ACTIVITY = -13;
	
	
	/** The Filter, as it was before the user starts the selecting*/
	private RecipientFilter mPreviousFilter;

	
	/**
	 * {@inheritDoc}
	 * If savedInstanceState is null, the previous Filter is a copy of the Filter
	 * from the Intent. Otherwise it is restored from savedInstanceState, if included.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipient);

		LayoutInflater inflater = (LayoutInflater) getActionBarThemedContextCompat().getSystemService(LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(
				R.layout.actionbar_custom_view_done, null);
		((TextView) customActionBarView.findViewById(R.id.actionbar_done_text_view)).setText("Filter setzen");
		// Done returns the filter as edited in the fragment; with no RecipientFilterFragment
		// present the tap does nothing.
		customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipientFilterFragment filterFrag = getFilterFragment();
				if (filterFrag != null) filterFrag.finishAndReturnFilter();
			}
		});	
		
		// Show the custom action bar view and hide the normal Home icon and title.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setCustomView(customActionBarView,
				new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		
		if (savedInstanceState == null) {
			// Create new RecipientFilterFragment and set the Arguments
			Bundle arguments = new Bundle();
			// The Intent must carry ARG_FILTER; without it the clone() call fails here. The clone,
			// not the passed filter, becomes the baseline for change detection and cancel.
			RecipientFilter filter = (RecipientFilter) getIntent().getSerializableExtra(RecipientFilterFragment.ARG_FILTER);
			mPreviousFilter = filter.clone();
			arguments.putSerializable(RecipientFilterFragment.ARG_FILTER, filter);
			RecipientFilterFragment recipientFragment = new RecipientFilterFragment();
			recipientFragment.setArguments(arguments);

			// Added only on first creation; after recreation the fragment manager restores the
			// existing fragment.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.recipient_container, recipientFragment).commit();
		} else {
			if (savedInstanceState
					.containsKey(STATE_PREVIOUS_FILTER)) {
				// If saved state lacks the entry, mPreviousFilter stays null.
				mPreviousFilter = (RecipientFilter) savedInstanceState
						.getSerializable(STATE_PREVIOUS_FILTER);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the starting filter across recreation so back and cancel still compare against it
		// and can return it.
		outState.putSerializable(STATE_PREVIOUS_FILTER,
				mPreviousFilter);	
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.recipient_filter, menu);
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.cancel:
			RecipientFilterFragment filterFrag = getFilterFragment();
			// Cancel returns the starting filter in place of the edited one.
			if (filterFrag != null) filterFrag.finishAndReturnFilter(mPreviousFilter);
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
	 * 
	 * This method check is the user had changed something.
	 * If so, a dialog is display, to ask the user to save the changes.
	 */
	@Override
	public void onBackPressed() {
		RecipientFilterFragment frag = getFilterFragment();
		if (frag != null) {
			RecipientFilter currentFilter = frag.getFilter();
			// Changed filter: Yes returns the edited filter, No returns the starting one, and the
			// third button only closes the dialog.
			if (!currentFilter.equals(mPreviousFilter)) {
				Log.d(LOG_TAG, "#### SOMETHING CHANGED ! ####");
				ColoredDialogBuilder builder = new ColoredDialogBuilder(this);
				builder.setMessage(getString(R.string.save_changes));
				builder.setPositiveButton(R.string.dialog_btn_positive_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								frag.finishAndReturnFilter();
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
								frag.finishAndReturnFilter(mPreviousFilter);
							}
						});
				
				builder.create().show();
				// Returning skips super.onBackPressed(), so back alone does not leave while the
				// dialog is open.
				return;
			} else if (currentFilter.isDefaultFilter()) {
				setResult(RecipientFilterActivity.FINISH_EMPF_ACTIVITY);
				finish();
			}
			
		}
		super.onBackPressed();
	}
	
	/**
	 * Get the Fragment associated to this Activity.
	 * 
	 * @return the RecipientFilterFragment (or null)
	 */
	private RecipientFilterFragment getFilterFragment() {
		RecipientFilterFragment fragment = null;
		Fragment frag = getSupportFragmentManager().findFragmentById(
				R.id.recipient_container);
		if (frag instanceof RecipientFilterFragment) {
			fragment = (RecipientFilterFragment) frag;
		}
		return (RecipientFilterFragment) fragment;
	}
	
	/**
	 * Backward compatible recreation of
	 * <code>android.app.Activity.getActionBar().getThemedContext()</code>.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		if (Build.VERSION.SDK_INT >= 14) {
			return getActionBar().getThemedContext();
		} else {
			return this;
		}
	}


	/**
	 * Set the Filter selected by the user as result for the calling Activity.
	 * 
	 * @param filter
	 *            the newly selected Filter
	 * */
	@Override
	public void returnFilter(RecipientFilter filter) {
		// Only sets the result; the fragment calls finish() afterwards through Callbacks.
		Intent data = new Intent();
		data.putExtra(RecipientFilterFragment.ARG_FILTER, filter);
		setResult(Activity.RESULT_OK, data);
	}
}

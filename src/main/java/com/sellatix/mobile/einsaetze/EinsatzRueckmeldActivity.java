package com.sellatix.mobile.einsaetze;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sellatix.mobile.R;
import com.sellatix.mobile.server.UserAppfeedback;

/**
 * Activity hosting an {@link EinsatzFeedbackFragment} for the Einsatz passed
 * in the intent.
 */
public class EinsatzRueckmeldActivity extends FragmentActivity implements MeldungTimePickerFragment.MeldungTimePickerDailogCallback, EinsatzFeedbackFragment.Callbacks {

	private static final String LOG_TAG = EinsatzRueckmeldActivity.class
			.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_einsatz_rueckmeld);
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// On recreation the fragment manager restores the fragment. Adding it again would stack a
		// second copy.
		if (savedInstanceState == null) {
			// Create the feedback fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// The item is passed on unchanged under the same key.
			arguments.putSerializable("ARG_ITEM", getIntent()
					.getSerializableExtra("ARG_ITEM"));
			EinsatzFeedbackFragment fragment = new EinsatzFeedbackFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.einsatz_rueckmeld_container, fragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.einsatz_rueckmeld, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean out = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button closes this activity.
			finish();
			break;
		case R.id.menuProblem:
			UserAppfeedback.startProblemMeldenActivity(this, LOG_TAG);
			break;
		default:
			out = super.onOptionsItemSelected(item);
		}
		return out;
	}

	/**
	 * The picker type is not forwarded. Only an EinsatzFeedbackFragment in the container receives
	 * the time.
	 */
	@Override
	public void onTimeSet(int type, int hourOfDay, int minute) {
		final Fragment frag = getSupportFragmentManager()
				.findFragmentById(R.id.einsatz_rueckmeld_container);
		if (frag instanceof EinsatzFeedbackFragment) {
			((EinsatzFeedbackFragment) frag).onTimeSet(hourOfDay, minute);
		}
	}

	@Override
	public void finishRueckmeldFragment() {
		finish();
	}

	@Override
	public void requestSync() {
		// setResult only records a value, and the last call before finish wins.
		// HiOrgEinsatzDetailFragmentActivity answers it with a full sync.
		setResult(EinsatzFeedbackFragment.RESULT_SAVED_FORCE_SYNC);
	}

	@Override
	public void finishEinsatzDetails() {
		setResult(EinsatzFeedbackFragment.RESULT_CLOSE_DETAILS);
	}

	/**
	 * This activity always runs in phone layout.
	 */
	@Override
	public boolean isTabletMode() {
		return false;
	}

}

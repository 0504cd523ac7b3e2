/*
 * Activity for reporting a problem: it pre-fills the name, organisation and account fields from
 * Appfeedback. When the send menu item is chosen, it builds a subject from the subject field. If
 * the checkbox is ticked, it files a silent ACRA report under that subject, then opens a mail
 * chooser whose body repeats the device details and the same generated e-mail ID. Because the ID
 * is shared, the mail and the ACRA report can be matched. After sending, the activity finishes.
 */
package com.sellatix.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.exceptions.ACRA_ProblemMeldenException;
import com.sellatix.mobile.server.Appfeedback;

import java.util.UUID;

import org.acra.ACRA;

public class ProblemMeldenActivity extends Activity {

	private static final String LOG_TAG = ProblemMeldenActivity.class
			.getSimpleName();
	public static final String EXTRA_LOG_TAG_CONTEXT = "EXTRA_LOG_TAG_CONTEXT";
	private static final String ACRA_EMAIL_ID_KEY = "E-Mail-ID";

	private EditText mEditName;
	private EditText mBezeichnung;
	private EditText mOrgKuerzel;
	private EditText mBetreff;
	private EditText mEditTextMessage;
	private Appfeedback mAppFeedback;

	private CheckBox mCbFehlerberichte;

	private static final String BETREFF_PREFIX = "App-Feedback: ";

	/**
	 * Created lazily by getEmailId and kept for this activity instance, so the ACRA custom data
	 * and the mail body carry the same value.
	 */
	private String mEmailID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_melden);
		setTitle(R.string.problem_melden_title);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mEditName = (EditText) findViewById(R.id.editName);
		mBezeichnung = (EditText) findViewById(R.id.bezeichnung);
		mOrgKuerzel = (EditText) findViewById(R.id.orgKuerzel);
		mBetreff = (EditText) findViewById(R.id.betreff);
		mEditTextMessage = (EditText) findViewById(R.id.editTextMessage);

		mCbFehlerberichte = (CheckBox) findViewById(R.id.checkBoxFehlerberichte);

		// Appfeedback holt sich den LogTag zum
		// anzeigen ...
		if (getIntent() != null && getIntent().hasExtra(EXTRA_LOG_TAG_CONTEXT)) {
			// The caller's EXTRA_LOG_TAG_CONTEXT becomes the "Kontext" line of the mail via
			// getLogTag; without the extra, this activity's own simple class name is used.
			mAppFeedback = new Appfeedback(this, getIntent().getStringExtra(
					EXTRA_LOG_TAG_CONTEXT));
		} else {
			mAppFeedback = new Appfeedback(this, LOG_TAG);
		}

		mEditName.setText(mAppFeedback.getUserFullName());
		mBezeichnung.setText(mAppFeedback.getBezeichnung());
		mOrgKuerzel.setText(mAppFeedback.getAccount());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.problem_melden, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sendet eine E-Mail via Intent und, wenn die entsprechende Checkbox
	 * angekreuzt ist, zusätzlich einen Bericht via ACRA.
	 */
	public void sendEmailAndAcra() {
		boolean shouldResetAcraSetting = false;
		String couldNotSaveLogMsg = "";
		// Used both as the ACRA exception message and as the mail subject, e.g. subject "Login"
		// gives "App-Feedback: Login".
		final String betreff = BETREFF_PREFIX + mBetreff.getText().toString();

		if (mCbFehlerberichte.isChecked()) {

			final UserPrefs userPrefs = UserPrefs.get(this);

			// Hat der Benutzer das Senden von ACRA-Berichten abgeschaltet,
			// wird es für diesen Bericht vorübergehend eingeschaltet und
			// danach wieder zurückgestellt.
			if (userPrefs.isSendAcraReportsAlreadySet()
					&& !userPrefs.isSendAcraReports()) {
				shouldResetAcraSetting = true;
			}

			// A preference that was never set is left untouched here; only an explicit "off" is
			// switched on for this one report and restored afterwards.
			if (shouldResetAcraSetting) {
				userPrefs.setSendAcraReports(true);
			}

			// The key is added just before the silent report and removed right after it, so the
			// e-mail ID is attached only to this report.
			ACRA.getErrorReporter().putCustomData(ACRA_EMAIL_ID_KEY, getEmailId());
			ACRA.getErrorReporter().handleSilentException(new ACRA_ProblemMeldenException(betreff));
			ACRA.getErrorReporter().removeCustomData(ACRA_EMAIL_ID_KEY);

			if (shouldResetAcraSetting) {
				userPrefs.setSendAcraReports(false);
			}

		}
		else {
			// Appended at the very end of the mail body so the recipient knows why no ACRA report
			// matches this e-mail ID.
			couldNotSaveLogMsg += "\nLog-Senden wurde explizit deaktiviert";
		}

		Intent mail = new Intent(Intent.ACTION_SEND);
		// The rfc822 type limits the chooser to apps that handle e-mail messages.
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
		mail.putExtra(Intent.EXTRA_SUBJECT, betreff);
		mail.putExtra(
				Intent.EXTRA_TEXT,
				mEditTextMessage.getText().toString()
				+ "\n\n"
				+ "---- \n"
				+ "Diese Mail wurde als Feedback zur Mobile-App gesendet. \n"
				+ "Von: "
				+ mEditName.getText().toString()
				+ "\nOrg: "
				+ mBezeichnung.getText().toString()
				+ " ("
				+ mOrgKuerzel.getText().toString()
				+ ")\n\n"
				+ "Infos aus der Mobilger\u00e4te-App:\n" + "Version: "
				+ mAppFeedback.getKernelVersion() + ", V "
				+ mAppFeedback.getAppVersion() + "\n" + "Ger\u00e4t: "
				+ mAppFeedback.getModel() + "\n" + "Freier Speicher: "
				+ mAppFeedback.getAvailableStorage() + "\n" + "Kontext: "
				+ mAppFeedback.getLogTag() + "\n" + "UserID: "
				+ mAppFeedback.getUser_id() + "\n" + "E-Mail-ID: "
				+ getEmailId()
				+ couldNotSaveLogMsg);

		try {
			// If no app can take the intent, only a toast is shown; the caller still finishes the
			// activity afterwards.
			startActivity(Intent.createChooser(mail, "Sende Mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this,
					"Es sind keine Email-Clients installiert.",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/** Generiert die E-Mail-ID beim ersten Zugriff
	 * 
	 * @return String mit E-Mail-ID
	 */
	private String getEmailId() {
		// The first call generates a random UUID; later calls return the same string.
		if (mEmailID == null) {
			mEmailID = UUID.randomUUID().toString();
		}
		return mEmailID;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.sendMessage:
			// Nachricht absenden ...
			sendEmailAndAcra();

			// Runs after startActivity has handed off the chooser, so the mail app opens while
			// this screen closes.
			finish();
			break;

		default:
			// Items not handled here fall back to the superclass result.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

}

/*
 * Drives a problem report from MainActivity's menu through ProblemMeldenActivity and checks the
 * mail intent found inside the chooser. Reports built by ACRA are caught through a sender added
 * before each test and removed after it, so reports do not carry over between tests.
 */
package com.sellatix.mobile;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sellatix.mobile.einstellungen.UserPrefs;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.acra.ReportField;
import org.acra.sender.ReportSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProblemReportTest {

    @Rule
    public TestHost host = new TestHost();

    private final List<CrashReportData> reports = new ArrayList<>();
    /**
     * Each report that ACRA sends lands in reports instead of leaving the process.
     */
    private final ReportSender captor = reports::add;

    @Before
    public void listenToAcra() {
        ACRA.getErrorReporter().addReportSender(captor);
    }

    @After
    public void stopListening() {
        ACRA.getErrorReporter().removeReportSender(captor);
    }

    /**
     * Opens the problem form from the main menu, fills subject, text and the log checkbox, sends
     * it, and returns the mail intent that the chooser wraps in EXTRA_INTENT.
     */
    private Intent report(boolean withLog) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.menuProblem);
        ProblemMeldenActivity problem = Robolectric.buildActivity(ProblemMeldenActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) problem.findViewById(R.id.betreff)).setText("Absturz");
        ((EditText) problem.findViewById(R.id.editTextMessage)).setText("Die Liste bleibt leer.");
        ((CheckBox) problem.findViewById(R.id.checkBoxFehlerberichte)).setChecked(withLog);
        Shadows.shadowOf(problem).clickMenuItem(R.id.sendMessage);
        // Sending must close the form.
        assertTrue(problem.isFinishing());
        Intent chooser = Shadows.shadowOf(problem).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void reportWithLogSendsMailAndAcraReportEvenWhenReportsAreOff() {
        TestHost.loginAsDemo();
        // The general report setting is off, so any ACRA report that arrives can only come from
        // the checked log box.
        UserPrefs.get(RuntimeEnvironment.getApplication()).setSendAcraReports(false);
        Intent mail = report(true);

        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App-Feedback: Absturz", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Die Liste bleibt leer."));
        // Takes everything after "E-Mail-ID: " up to the end of the text, trimmed, so the id must
        // be the last thing in the mail.
        String emailId = text.substring(text.indexOf("E-Mail-ID: ") + "E-Mail-ID: ".length()).trim();

        // The report is built off the main thread, so the looper keeps running until the captor
        // has received one.
        TestHost.waitFor(() -> !reports.isEmpty());
        // The report's custom data carries the same id as the mail, which links the two.
        assertTrue(reports.toString(), String.valueOf(reports.get(0).getProperty(ReportField.CUSTOM_DATA)).contains("E-Mail-ID = " + emailId));
        // A report sent once through the form leaves the general setting off.
        assertFalse(UserPrefs.get(RuntimeEnvironment.getApplication()).isSendAcraReports());
    }

    @Test
    public void reportWithoutLogSaysSoInTheMail() {
        TestHost.loginAsDemo();
        Intent mail = report(false);
        // Without the log, the mail text ends with that notice.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Log-Senden wurde explizit deaktiviert"));
    }
}

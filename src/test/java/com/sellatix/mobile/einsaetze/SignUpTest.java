/*
 * Tests signing up for a duty, cancelling with a reason, a sign-up refused by the server and the
 * feedback form after a duty, all against the fake server in TestHost. Each test opens the details
 * through DutyTest.openDetails and taps the sign-up row with DutyTest.click. It finds the shown
 * dialog by its fragment tag and presses its buttons. It then waits until the server's helper
 * record for "1001" at the given id shows the expected state in field "h": "m" after a sign-up,
 * "a" after a cancel and "r" after the refused one.
 */
package com.sellatix.mobile.einsaetze;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatix.mobile.MainActivity;
import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.ui.detaillist.EinsatzDetailListItem.EinsatzDetailTag;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public TestHost host = new TestHost();

    private MainActivity main;
    private ListView list;

    @Before
    public void loginAndSync() throws Exception {
        TestHost.runRequestedSync(TestHost.loginAsDemo());
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        list = (ListView) main.findViewById(android.R.id.list);
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
    }

    /**
     * Yields null when no fragment has the tag; the cast is to the support DialogFragment the
     * activity uses.
     */
    private static DialogFragment dialog(EinsatzDetailActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void press(android.app.Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        TestHost.waitFor(() -> true);
    }

    /** Opens a duty's details and taps its sign-up row. */
    private EinsatzDetailActivity tapSignUpRow(String title) {
        EinsatzDetailActivity detail = DutyTest.openDetails(main, list, title).get();
        // Which dialog this tap opens depends on the duty: meldungDialog for Stadtfest and Kirmes,
        // meldungCancelDialog for Fußballspiel.
        DutyTest.click((ListView) detail.findViewById(R.id.einsatz_detail_list), EinsatzDetailTag.MELDUNG);
        return detail;
    }

    @Test
    public void signUpForPartOfTheShiftWithAPickedTime() {
        EinsatzDetailActivity detail = tapSignUpRow("Stadtfest");

        DialogFragment meldung = dialog(detail, "meldungDialog");
        // The time-span box is ticked first; tapping the start field then shows a picker under the
        // tag "timePickerStart".
        meldung.getDialog().findViewById(R.id.checkBoxTimeSpan).performClick();
        meldung.getDialog().findViewById(R.id.timeSpanStart).performClick();
        TestHost.waitFor(() -> true);
        TimePickerDialog picker = (TimePickerDialog) dialog(detail, "timePickerStart").getDialog();
        // 9:30 shows as "09:30" in the dialog but reaches the server as "9:30" in s_zeit.
        picker.updateTime(9, 30);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("09:30", ((TextView) meldung.getDialog().findViewById(R.id.timeSpanStart)).getText().toString());
        press(meldung.getDialog(), DialogInterface.BUTTON_POSITIVE);

        TestHost.waitFor(() -> "m".equals(host.server.helfer("xxx", 5011, "1001").get("h")));
        assertEquals("9:30", host.server.helfer("xxx", 5011, "1001").get("s_zeit"));
        ListView details = (ListView) detail.findViewById(R.id.einsatz_detail_list);
        // After the sign-up, the details list shows R.string.helfer_meldung_ich_gemeldet.
        TestHost.waitFor(() -> TestHost.texts(details).contains(detail.getString(R.string.helfer_meldung_ich_gemeldet)));
    }

    @Test
    public void cancelWithAReasonSendsTheReason() {
        EinsatzDetailActivity detail = tapSignUpRow("Fußballspiel");

        DialogFragment cancel = dialog(detail, "meldungCancelDialog");
        ((EditText) cancel.getDialog().findViewById(R.id.editTextAbsage)).setText("Krank");
        press(cancel.getDialog(), DialogInterface.BUTTON_POSITIVE);

        // The cancel sets "h" to "a", and the typed reason arrives in field "b".
        TestHost.waitFor(() -> "a".equals(host.server.helfer("xxx", 5021, "1001").get("h")));
        assertEquals("Krank", host.server.helfer("xxx", 5021, "1001").get("b"));
    }

    @Test
    public void signUpAfterTheDeadlineShowsTheServersText() {
        EinsatzDetailActivity detail = tapSignUpRow("Kirmes");
        press(dialog(detail, "meldungDialog").getDialog(), DialogInterface.BUTTON_POSITIVE);

        // The server's refusal text is shown unchanged as a toast, and the record's "h" is "r".
        TestHost.waitFor(() -> "Meldeschluss überschritten".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("r", host.server.helfer("xxx", 5071, "1001").get("h"));
    }

    @Test
    public void feedbackAfterTheDutyIsSentAndEndsTheOpenFeedback() {
        ActivityController<EinsatzDetailActivity> detail = DutyTest.openDetails(main, list, "Weinfest");
        // The details ask for the open feedback by themselves.
        Intent intent = Shadows.shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(EinsatzRueckmeldActivity.class.getName(), intent.getComponent().getClassName());
        EinsatzRueckmeldActivity feedback = Robolectric.buildActivity(EinsatzRueckmeldActivity.class, intent).setup().visible().get();
        // The form is shown only after its data has loaded; editing before that would hit hidden
        // views.
        TestHost.waitFor(() -> feedback.findViewById(R.id.rueckmeld_form).isShown());

        feedback.findViewById(R.id.timeEinsatzRealEnd).performClick();
        TestHost.waitFor(() -> true);
        // This picker is filed under "timePickerStart" even though it was opened from the real end
        // field.
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) feedback.getSupportFragmentManager()
                .findFragmentByTag("timePickerStart")).getDialog();
        picker.updateTime(18, 45);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // A cleared number is refused with a message, and the form stays open.
        ((EditText) feedback.findViewById(R.id.editAnzBehPat)).setText("");
        Shadows.shadowOf(feedback).clickMenuItem(R.id.sendRueckmeld);
        TestHost.waitFor(() -> true);
        assertEquals(feedback.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.editAnzBehPat)).setText("4");
        ((EditText) feedback.findViewById(R.id.editAnzTransportiertePat)).setText("1");
        ((EditText) feedback.findViewById(R.id.editBemerkung)).setText("Ruhiger Dienst");
        Shadows.shadowOf(feedback).clickMenuItem(R.id.sendRueckmeld);

        TestHost.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.data_saved), ShadowToast.getTextOfLatestToast());
        JSONObject helfer = host.server.helfer("xxx", 5041, "1001");
        assertEquals(true, helfer.get("fb_done"));
        // Unlike the sign-up's "9:30", the picked 18:45 reaches the server with two-digit hours as
        // "18:45".
        assertEquals("18:45", helfer.get("ende"));
        assertEquals("Ruhiger Dienst", helfer.get("bemerkung"));
        // Result code 15 tells the details that the feedback was sent.
        assertEquals(15, Shadows.shadowOf(feedback).getResultCode());

        // Result 15 makes the details ask for a full sync.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(HiOrgAccountManager.get(main).getAccount(),
                "com.sellatix.mobile.provider.maplists", true);
        // Passing true creates the status if none exists. The counter is reset so that only
        // requests caused by the result below are counted; exactly one is expected.
        sync.syncRequests = 0;
        Shadows.shadowOf(detail.get()).receiveResult(intent, 15, null);
        assertEquals(1, sync.syncRequests);
    }
}

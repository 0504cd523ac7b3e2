/*
 * Tests the message section: SMS and mail to picked recipients, keeping the text when the type
 * changes, refusal without recipients, the recipient filter, the wording for blocked recipients,
 * templates, and losing the section when an account lacks rights. Setup logs in the demo account,
 * syncs and shows the main activity; openMessages then chooses drawer section 2. Picking
 * recipients walks three activities by hand. The main screen starts the recipient screen for a
 * result, and that screen starts the filter screen. Each result is delivered back with
 * receiveResult, filter first, because Robolectric only records the starts.
 */
package com.sellatix.mobile.nachrichten;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellatix.mobile.MainActivity;
import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.adapters.NavigationArrayAdapter;
import com.sellatix.mobile.adapters.NavigationItem;
import com.sellatix.mobile.adapters.RecipientArrayAdapter;
import com.sellatix.mobile.data.RecipientModel;
import com.sellatix.mobile.einsaetze.EinsatzListFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Rule
    public TestHost host = new TestHost();

    private MainActivity main;

    @Before
    public void loginAndSync() throws Exception {
        TestHost.runRequestedSync(TestHost.loginAsDemo());
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Returns the drawer position of the TAB row for the section, or -1 when the drawer has none;
     * messagesAreRefusedWithoutRights relies on that -1.
     */
    private static int section(MainActivity main, int section) {
        NavigationArrayAdapter navigation = (NavigationArrayAdapter) ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < navigation.getCount(); i++) {
            NavigationItem item = navigation.getItem(i);
            if (item.getType() == NavigationItem.Type.TAB && item.getFragmentPosition() == section) return i;
        }
        return -1;
    }

    private NachrichtenFragment openMessages() {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int position = section(main, 2);
        drawer.performItemClick(drawer.getChildAt(0), position, position);
        TestHost.waitFor(() -> true);
        return (NachrichtenFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_MAIN_FRAGMENT");
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(text)) {
                // getChildAt counts only rows on screen, hence the shift by the first visible
                // position. Matching uses startsWith on the row's text, so the first row starting
                // with the text is taken.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        // The message carries the list's texts to show which rows were there.
        throw new AssertionError(text + " not in " + TestHost.texts(list));
    }

    /**
     * Opens the recipients from the message screen; with no filter yet, the filter screen comes
     * first, where the given groups are ticked or unticked ("Meine Gruppen" is ticked at first).
     */
    private RecipientActivity openRecipients(ShadowActivity.IntentForResult[] started, String... groups) {
        main.findViewById(R.id.textViewEmpfaenger).performClick();
        // The recipient screen is started for a result, and this record is kept so its result can
        // be handed back to main later.
        started[0] = Shadows.shadowOf(main).getNextStartedActivityForResult();
        RecipientActivity recipients = Robolectric.buildActivity(RecipientActivity.class, started[0].intent).setup().visible().get();
        ShadowActivity.IntentForResult filterStart = Shadows.shadowOf(recipients).getNextStartedActivityForResult();
        RecipientFilterActivity filter = Robolectric.buildActivity(RecipientFilterActivity.class, filterStart.intent).setup().visible().get();
        ListView groupList = (ListView) filter.findViewById(android.R.id.list);
        TestHost.waitFor(() -> groupList.getAdapter().getCount() > 1);
        for (String group : groups) clickRow(groupList, group);
        // The done button sits in the action bar's custom view; its result code and intent are
        // read from the shadow and passed to the recipient screen.
        filter.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        Shadows.shadowOf(recipients).receiveResult(filterStart.intent, Shadows.shadowOf(filter).getResultCode(),
                Shadows.shadowOf(filter).getResultIntent());
        ListView list = (ListView) recipients.findViewById(android.R.id.list);
        // More than one row is awaited before the list is used.
        TestHost.waitFor(() -> list.getAdapter().getCount() > 1);
        return recipients;
    }

    private void pickRecipients(String[] groups, String... names) {
        // The one-element array carries main's start record out of openRecipients, which returns
        // the recipient activity itself; pickRecipients needs both.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        RecipientActivity recipients = openRecipients(started, groups);
        ListView list = (ListView) recipients.findViewById(android.R.id.list);
        for (String name : names) clickRow(list, name);
        recipients.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertTrue(recipients.isFinishing());
        // Hands the picked recipients back to the main screen the way the platform would after
        // finish.
        Shadows.shadowOf(main).receiveResult(started[0].intent, Shadows.shadowOf(recipients).getResultCode(),
                Shadows.shadowOf(recipients).getResultIntent());
        TestHost.waitFor(() -> true);
    }

    @Test
    public void smsToPickedRecipients() {
        openMessages();
        TextView saldo = (TextView) main.findViewById(R.id.textViewSaldo);
        // The balance shows with a decimal comma, "25,40".
        TestHost.waitFor(() -> saldo.getText().toString().contains("25,40"));

        pickRecipients(new String[0], "Becker", "Wagner");
        ((EditText) main.findViewById(R.id.editTextMessage)).setText("Treffen um 18 Uhr");
        Shadows.shadowOf(main).clickMenuItem(R.id.sendMessage);

        TestHost.waitFor(() -> host.server.sentMessages.size() == 1);
        Map<String, String> sms = host.server.sentMessages.get(0);
        assertEquals("sms", sms.get("type"));
        // "empf" holds comma-separated member ids; comparing them as sets ignores order. The two
        // picked names come out as 1002 and 1004.
        assertEquals(new HashSet<>(Arrays.asList("1002", "1004")), new HashSet<>(Arrays.asList(sms.get("empf").split(","))));
        assertEquals("Treffen um 18 Uhr", sms.get("text"));
        // The SMS lowers the server balance from 25.40 to 25.12, that is by 0.28 for two
        // recipients.
        assertEquals(25.12, host.server.getSaldo("xxx"), 0.001);
        // After sending, the drawer opens by itself; the wait below ends only once it is fully
        // open.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // computeScroll stands in for the frames that move the drawer in.
        TestHost.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        TestHost.waitFor(() -> saldo.getText().toString().contains("25,12"));
    }

    @Test
    public void emailToPickedRecipients() {
        NachrichtenFragment fragment = openMessages();
        // Item 1 switches to mail, the type with a subject field; item 0 is SMS.
        fragment.onNavigationItemSelected(1, 1);
        // Jugend is ticked in addition to "Meine Gruppen", which is ticked at first; Schulz is
        // then picked.
        pickRecipients(new String[] {"Jugend"}, "Schulz");
        ((EditText) main.findViewById(R.id.editTextBetreff)).setText("Dienstplan");
        ((EditText) main.findViewById(R.id.editTextMessage)).setText("Der neue Plan ist da.");
        Shadows.shadowOf(main).clickMenuItem(R.id.sendMessage);

        TestHost.waitFor(() -> host.server.sentMessages.size() == 1);
        Map<String, String> mail = host.server.sentMessages.get(0);
        assertEquals("mail", mail.get("type"));
        assertEquals("1003", mail.get("empf"));
        assertEquals("Dienstplan", mail.get("betreff"));
        // Mail leaves the balance at 25.40, unlike the SMS.
        assertEquals(25.40, host.server.getSaldo("xxx"), 0.001);
    }

    @Test
    public void aTextStartingWithTheSubjectKeepsItsStartAcrossTypes() {
        openMessages();
        main.getActionBar().setSelectedNavigationItem(1);
        ((EditText) main.findViewById(R.id.editTextBetreff)).setText("Dienst");
        EditText text = (EditText) main.findViewById(R.id.editTextMessage);
        text.setText("Dienstplan steht");
        // The text starts with the subject "Dienst"; switching to item 0 and back must leave all
        // of "Dienstplan steht" in place.
        main.getActionBar().setSelectedNavigationItem(0);
        main.getActionBar().setSelectedNavigationItem(1);
        assertEquals("Dienstplan steht", text.getText().toString());
    }

    @Test
    public void sendingWithoutRecipientsIsRefused() {
        openMessages();
        ((EditText) main.findViewById(R.id.editTextMessage)).setText("Hallo");
        Shadows.shadowOf(main).clickMenuItem(R.id.sendMessage);
        TestHost.waitFor(() -> true);
        // The refusal shows as an error on the recipients field, and nothing reaches the server.
        assertEquals(main.getString(R.string.error_no_recipients), ((TextView) main.findViewById(R.id.textViewEmpfaenger)).getError().toString());
        assertTrue(host.server.sentMessages.isEmpty());
    }

    @Test
    public void recipientFilterNarrowsTheRecipients() {
        openMessages();
        RecipientActivity recipients = openRecipients(new ShadowActivity.IntentForResult[1], "Bereitschaft", "Jugend");

        // lastRequest holds the parameters of the last call to each server path; after the two
        // group rows are clicked, the recipient request carries gruppe "2".
        assertEquals("2", host.server.lastRequest.get("/api/app/v1/sms.php").get("gruppe"));
        String rows = TestHost.texts((ListView) recipients.findViewById(android.R.id.list));
        assertTrue(rows, rows.contains("Schulz") && rows.contains("Gast"));
        assertFalse(rows, rows.contains("Becker"));
    }

    @Test
    public void aBlockedRecipientIsWordedForItsOwnType() {
        RecipientModel sms = new RecipientModel(NachrichtenModul.MessageType.SMS, "1001", "Becker", "Anna", "block_anlass");
        new RecipientModel(NachrichtenModul.MessageType.EMAIL, "1001", "Becker", "Anna", "block_anlass");
        RecipientArrayAdapter adapter = new RecipientArrayAdapter(main);
        adapter.addAllRecipients(Collections.singletonList(sms));
        // The added recipient is read from the last position of the adapter.
        View row = adapter.getView(adapter.getCount() - 1, null, new ListView(main));
        // For an SMS recipient with the block reason "block_anlass", the second line names SMS.
        assertEquals("wünscht zu diesem Anlass keine SMS", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void chosenTemplateLandsInTheText() {
        openMessages();
        Shadows.shadowOf(main).clickMenuItem(R.id.vorlage);
        TestHost.waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("VORLAGE_DIALOG_TAG");
        Spinner spinner = (Spinner) dialog.getDialog().findViewById(R.id.spinner_vorlagen);
        // The spinner fills asynchronously; three entries are awaited.
        TestHost.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        spinner.setSelection(1);
        // The selection listener is also called by hand, so the dialog has item 1 before the
        // positive button is pressed.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.waitFor(() -> true);

        // The chosen template's text replaces the message text.
        assertEquals("Bitte sofort zur Wache kommen.", ((EditText) main.findViewById(R.id.editTextMessage)).getText().toString());
    }

    @Test
    public void messagesAreRefusedWithoutRights() throws Exception {
        openMessages();
        // Logging in as "gast" switches the account while the message section is open.
        Activity login = TestHost.login("gast", "gast", "xxx");
        TestHost.waitFor(login::isFinishing);

        // The main screen falls back to the duty list, and the drawer then lacks section 2 but
        // still offers section 1.
        TestHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_MAIN_FRAGMENT") instanceof EinsatzListFragment);
        assertEquals(-1, section(main, 2));
        assertTrue(section(main, 1) >= 0);
    }
}

/*
 * Drives the duty list of the main screen and the duty detail screen against the fake server in
 * the TestHost rule. Each test starts after a demo login and one sync, with the main activity
 * visible and at least one row listed. The static helpers find rows by title or by detail tag and
 * click them as a tap would; SignUpTest reuses openDetails, position and click. Robolectric only
 * records started activities, so each helper takes the next started intent and builds the activity
 * from it.
 */
package com.sellatix.mobile.einsaetze;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatix.mobile.MainActivity;
import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.adapters.EinsatzListItem;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.ui.detaillist.CustomViewListItem;
import com.sellatix.mobile.ui.detaillist.EinsatzDetailListItem.EinsatzDetailTag;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DutyTest {

    @Rule
    public TestHost host = new TestHost();

    /**
     * Kept as a controller, not just the activity, so tests can deliver search intents through
     * newIntent.
     */
    private ActivityController<MainActivity> main;
    private ListView list;

    @Before
    public void loginAndSync() throws Exception {
        // Runs the sync that the demo login asked for, so duty data exists before the main
        // activity is built.
        TestHost.runRequestedSync(TestHost.loginAsDemo());
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        list = (ListView) main.get().findViewById(android.R.id.list);
        // The list fills asynchronously; reading rows before this wait would see an empty adapter.
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);
    }

    /**
     * Returns the titles in list order and skips rows of any other type. Duplicates stay in, so
     * the two Stadtfest rows count as 2.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EinsatzListItem item = (EinsatzListItem) list.getAdapter().getItem(i);
            if (item.getType() == EinsatzListItem.Type.EINSATZ) {
                titles.add(item.getEinsatz().getBezeichnung());
            }
        }
        return titles;
    }

    /** Opens the details of a duty as a tap on its row does and waits for the server's data. */
    static ActivityController<EinsatzDetailActivity> openDetails(MainActivity main, ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            EinsatzListItem item = (EinsatzListItem) list.getAdapter().getItem(i);
            if (item.getType() == EinsatzListItem.Type.EINSATZ && item.getEinsatz().getBezeichnung().equals(title)) {
                // The row is chosen by position i; the first child only fills the view argument.
                list.performItemClick(list.getChildAt(0), i, i);
                break;
            }
        }
        // If no row matched, nothing was started and this intent is null.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        ActivityController<EinsatzDetailActivity> detail = Robolectric.buildActivity(EinsatzDetailActivity.class, intent).setup().visible();
        ListView details = (ListView) detail.get().findViewById(R.id.einsatz_detail_list);
        // The staff row appears once the server's data has arrived. A finishing activity also ends
        // the wait, which happens when the server no longer knows the duty.
        TestHost.waitFor(() -> position(details, EinsatzDetailTag.PERSONAL_ANZEIGEN) >= 0 || detail.get().isFinishing());
        return detail;
    }

    /**
     * Returns the index of the first row with the tag, or -1 when no row has it; click and text
     * use the index directly.
     */
    static int position(ListView details, EinsatzDetailTag tag) {
        ListAdapter adapter = details.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CustomViewListItem) adapter.getItem(i)).getTag() == tag) return i;
        }
        return -1;
    }

    static void click(ListView details, EinsatzDetailTag tag) {
        int position = position(details, tag);
        details.performItemClick(details.getChildAt(0), position, position);
        // The condition is true at once; the call lets the work queued by the click run before the
        // caller looks at the result.
        TestHost.waitFor(() -> true);
    }

    static String text(ListView details, EinsatzDetailTag tag) {
        // The item's toString carries the row's shown text, which the tests search with contains.
        return details.getAdapter().getItem(position(details, tag)).toString();
    }

    @Test
    public void turnedDetailsKeepTheirLoader() {
        ActivityController<EinsatzDetailActivity> detail = openDetails(main.get(), list, "Kirmes");
        // recreate stands in for a turn of the device; assertSame then proves the same loader
        // fragment instance is found again under its tag, not a new one.
        Object loader = detail.get().getSupportFragmentManager().findFragmentByTag("TAG_EINSATZ_DETAIL_LOADER_FRAGMENT");
        detail.recreate();
        TestHost.waitFor(() -> true);
        assertSame(loader, detail.get().getSupportFragmentManager().findFragmentByTag("TAG_EINSATZ_DETAIL_LOADER_FRAGMENT"));
    }

    @Test
    public void filtersAndSearchChangeTheRows() {
        assertTrue(titles(list).contains("Kirmes"));
        // Two Stadtfest rows at first. After the showCancelled item is toggled, one remains; after
        // zeigeBesetzte is toggled, Kirmes is gone.
        assertEquals(2, titles(list).stream().filter("Stadtfest"::equals).count());

        Menu menu = Shadows.shadowOf(main.get()).getOptionsMenu();
        main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.zeigeBesetzte));
        TestHost.waitFor(() -> !titles(list).contains("Kirmes"));
        main.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.showCancelled));
        TestHost.waitFor(() -> titles(list).stream().filter("Stadtfest"::equals).count() == 1);

        // The query matches part of a title: "lauf" leaves exactly the two Stadtlauf rows.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "lauf");
        main.newIntent(search);
        TestHost.waitFor(() -> titles(list).size() == 2);
        assertTrue(titles(list).stream().allMatch("Stadtlauf"::equals));

        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zirkus"));
        TestHost.waitFor(() -> titles(list).isEmpty());
        TextView empty = (TextView) main.get().findViewById(android.R.id.empty);
        // With no match, the empty view shows R.string.empty_text_search with the query filled in.
        assertEquals(main.get().getString(R.string.empty_text_search, "Zirkus"), empty.getText().toString());
    }

    @Test
    public void detailsShowTheServersDataAndStaff() {
        ActivityController<EinsatzDetailActivity> detail = openDetails(main.get(), list, "Stadtfest");
        ListView details = (ListView) detail.get().findViewById(R.id.einsatz_detail_list);

        assertTrue(text(details, EinsatzDetailTag.VERANSTALTUNGSORT).contains("Marktplatz 1"));
        click(details, EinsatzDetailTag.VERANSTALTER_TEL);
        Intent dial = Shadows.shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is a tel URI; getSchemeSpecificPart drops the scheme and leaves
        // the bare number.
        assertEquals("+49301234567", dial.getData().getSchemeSpecificPart());
        click(details, EinsatzDetailTag.VERANSTALTER_ADRESSE);
        // The organiser's address goes into a geo query with a line break (%0A) between street and
        // town and + for spaces.
        assertEquals("geo:0,0?q=Rathausplatz+1%0A12345+Musterstadt", Shadows.shadowOf(detail.get()).getNextStartedActivity().getDataString());
        click(details, EinsatzDetailTag.PERSONAL_ANZEIGEN);

        // After the staff row is clicked, the staff list is found in the same detail activity
        // under android.R.id.list.
        ListView staff = (ListView) detail.get().findViewById(android.R.id.list);
        String names = TestHost.texts(staff);
        assertTrue(names, names.contains("Becker"));
        assertTrue(names, names.contains("Schulz"));
    }

    @Test
    public void detailMenuRefreshesAndOpensTheFeedback() {
        ActivityController<EinsatzDetailActivity> detail = openDetails(main.get(), list, "Stadtfest");
        ListView details = (ListView) detail.get().findViewById(R.id.einsatz_detail_list);
        // Changes the fake server's duty with "i" 501, the Stadtfest that was opened, by setting
        // its "vo" field. The refresh below must fetch it anew for the place row to show Festwiese
        // 2. json-simple returns whole numbers as Long, hence the cast.
        for (Object duty : (JSONArray) host.server.org("xxx").get("duties")) {
            if (((Long) ((JSONObject) duty).get("i")) == 501) ((JSONObject) duty).put("vo", "Festwiese 2, 12345 Musterstadt");
        }
        Menu menu = Shadows.shadowOf(detail.get()).getOptionsMenu();
        detail.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refreshEinsatzDetails));
        TestHost.waitFor(() -> text(details, EinsatzDetailTag.VERANSTALTUNGSORT).contains("Festwiese 2"));

        // A past duty opens its feedback by itself; after "back" the menu offers it again.
        ActivityController<EinsatzDetailActivity> past = openDetails(main.get(), list, "Weinfest");
        // The first started intent is the feedback that the past duty opened by itself; returning
        // RESULT_CANCELED for it stands in for "back".
        Intent first = Shadows.shadowOf(past.get()).getNextStartedActivity();
        Shadows.shadowOf(past.get()).receiveResult(first, Activity.RESULT_CANCELED, null);
        TestHost.waitFor(() -> true);
        MenuItem feedback = Shadows.shadowOf(past.get()).getOptionsMenu().findItem(R.id.rueckmeldItem);
        assertTrue(feedback.isVisible());
        past.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, feedback);
        Intent intent = Shadows.shadowOf(past.get()).getNextStartedActivity();
        assertEquals(EinsatzRueckmeldActivity.class.getName(), intent.getComponent().getClassName());
        // The feedback activity gets the duty as a serialized EinsatzModel under the key
        // "ARG_ITEM".
        assertEquals("Weinfest", ((EinsatzModel) intent.getSerializableExtra("ARG_ITEM")).getBezeichnung());
    }

    @Test
    public void furtherShiftsOpenTheOtherShift() {
        ActivityController<EinsatzDetailActivity> detail = openDetails(main.get(), list, "Stadtfest");
        ListView details = (ListView) detail.get().findViewById(R.id.einsatz_detail_list);
        click(details, EinsatzDetailTag.WEITERE_SCHICHTEN);

        Intent intent = Shadows.shadowOf(detail.get()).getNextStartedActivity();
        WeitereSchichtenActivity shifts = Robolectric.buildActivity(WeitereSchichtenActivity.class, intent).setup().visible().get();
        ListView shiftList = (ListView) shifts.findViewById(android.R.id.list);
        // Waits for an adapter and exactly two shifts, then clicks the second one (position 1).
        TestHost.waitFor(() -> shiftList.getAdapter() != null && shiftList.getAdapter().getCount() == 2);
        shiftList.performItemClick(shiftList.getChildAt(1), 1, 1);

        Intent next = Shadows.shadowOf(shifts).getNextStartedActivity();
        assertEquals(EinsatzDetailActivity.class.getName(), next.getComponent().getClassName());
        // This start passes the duty under the key "item", unlike the feedback start's "ARG_ITEM".
        assertEquals("Spätschicht", ((EinsatzModel) next.getSerializableExtra("item")).getZeitraumBezeichnung());
    }

    @Test
    public void unknownDutyIsDeletedAndTheDetailsClose() {
        // The duty stays in the locally synced list, but the server no longer knows 503, so
        // loading its details fails.
        host.server.removeDuty("xxx", 503);
        ActivityController<EinsatzDetailActivity> detail = openDetails(main.get(), list, "Dienstabend Erste Hilfe");

        TestHost.waitFor(() -> detail.get().isFinishing());
        // Result code 6 goes with the "not found" toast. Handing it to the main activity via
        // receiveResult makes the main list drop the row.
        assertEquals(6, Shadows.shadowOf(detail.get()).getResultCode());
        assertEquals("Veranstaltung nicht gefunden.", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(main.get()).receiveResult(detail.get().getIntent(), 6, null);
        TestHost.waitFor(() -> !titles(list).contains("Dienstabend Erste Hilfe"));
    }
}

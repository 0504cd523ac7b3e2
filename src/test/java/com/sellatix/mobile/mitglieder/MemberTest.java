/*
 * Tests the member section reached from the navigation drawer: the group filter and search, the
 * action bar when switching back to duties, and the member detail dialog with its dial action.
 * Setup logs in the demo account, syncs, shows the main activity and chooses drawer section 1. It
 * then waits until the member list view exists, has an adapter and holds rows. chooseSection
 * clicks drawer rows by section, and drawer moves the drawer and waits until it has reached the
 * wanted state.
 */
package com.sellatix.mobile.mitglieder;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatix.mobile.MainActivity;
import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.adapters.NavigationArrayAdapter;
import com.sellatix.mobile.adapters.NavigationItem;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.detailui.DetailItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @Rule
    public TestHost host = new TestHost();

    private ActivityController<MainActivity> main;
    private ListView list;

    @Before
    public void openMembersFromTheDrawer() throws Exception {
        TestHost.runRequestedSync(TestHost.loginAsDemo());
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // The list field is set only after the wait, because the member list view is there only
        // once the section's fragment has replaced the previous one.
        chooseSection(1);
        TestHost.waitFor(() -> main.get().findViewById(android.R.id.list) != null
                && ((ListView) main.get().findViewById(android.R.id.list)).getAdapter() != null
                && ((ListView) main.get().findViewById(android.R.id.list)).getAdapter().getCount() > 0);
        list = (ListView) main.get().findViewById(android.R.id.list);
    }

    @Test
    public void groupAndSearchNarrowTheList() {
        // "Meine Gruppen" (Bereitschaft) comes first; the locked member stays hidden.
        String rows = TestHost.texts(list);
        assertTrue(rows, rows.contains("Becker") && rows.contains("Wagner"));
        assertFalse(rows, rows.contains("Fischer") || rows.contains("Schulz"));

        // The action bar's group list: Alle, Meine Gruppen, Bereitschaft, Jugend, Leitung, Externe.
        MitgliedListFragment fragment = (MitgliedListFragment) main.get().getSupportFragmentManager().findFragmentByTag("TAG_MAIN_FRAGMENT");
        // Following that order, index 3 is Jugend, which holds Schulz but not Becker.
        fragment.onNavigationItemSelected(3, 3);
        TestHost.waitFor(() -> TestHost.texts(list).contains("Schulz"));
        assertFalse(TestHost.texts(list).contains("Becker"));

        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gast"));
        // The search ignores case: "gast" finds the one row "Gast".
        TestHost.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(TestHost.texts(list).contains("Gast"));

        main.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zirkus"));
        TestHost.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(main.get().getString(R.string.empty_text_search, "Zirkus"),
                ((TextView) main.get().findViewById(android.R.id.empty)).getText().toString());
    }

    /** Chooses a section's row in the drawer. */
    private void chooseSection(int section) {
        ListView drawer = (ListView) main.get().findViewById(R.id.left_drawer);
        NavigationArrayAdapter navigation = (NavigationArrayAdapter) drawer.getAdapter();
        for (int i = 0; i < navigation.getCount(); i++) {
            // Only TAB rows carry a section; the loop does not stop, so each matching row is
            // clicked.
            if (navigation.getItem(i).getType() == NavigationItem.Type.TAB && navigation.getItem(i).getFragmentPosition() == section) {
                drawer.performItemClick(drawer.getChildAt(0), i, i);
            }
        }
    }

    /** Opens or closes the drawer and waits for its end; computeScroll stands in for the frames. */
    private void drawer(boolean open) {
        DrawerLayout drawer = (DrawerLayout) main.get().findViewById(R.id.drawer_layout);
        // Opening goes through the activity's openDrawer, closing straight through DrawerLayout.
        if (open) main.get().openDrawer();
        else drawer.closeDrawer(Gravity.START);
        TestHost.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) == open;
        });
    }

    @Test
    public void dutiesShowTheirTitleAfterTheMembers() {
        ActionBar actionBar = main.get().getActionBar();
        drawer(true);
        drawer(false);
        // The group list stands in the action bar in place of the title.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        drawer(true);
        chooseSection(0);
        drawer(false);
        // After section 0 (duties) is chosen, the title flag is set again and the title reads
        // "Einsätze".
        assertEquals(ActionBar.DISPLAY_SHOW_TITLE, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals("Einsätze", actionBar.getTitle().toString());
    }

    @Test
    public void memberDetailsDialTheNumber() {
        int becker = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The last row named Becker wins; with none, becker stays -1.
            if (((ContactModel) list.getAdapter().getItem(i)).getName().equals("Becker")) becker = i;
        }
        list.performItemClick(list.getChildAt(0), becker, becker);
        TestHost.waitFor(() -> true);

        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("mitgliedDetail");
        ListView details = (ListView) dialog.getDialog().findViewById(R.id.mitgliedDetailListView);
        String texts = TestHost.texts(details);
        // The detail dialog lists e-mail, street and qualification among its rows.
        assertTrue(texts, texts.contains("bernd@demo.example") && texts.contains("Bahnhofstr. 2") && texts.contains("Sanitäter"));
        int mobile = -1;
        for (int i = 0; i < details.getAdapter().getCount(); i++) {
            // Finds the row showing the mobile number "0170 1002". The dial intent below gets
            // "+491701002": the space is dropped and the leading 0 becomes +49.
            if ("0170 1002".equals(((DetailItem) details.getAdapter().getItem(i)).getText())) mobile = i;
        }
        details.performItemClick(details.getChildAt(0), mobile, mobile);

        Intent dial = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+491701002", dial.getData().getSchemeSpecificPart());
    }
}

/*
 * Robolectric tests that log in as the demo account, run the app's sync against the test host's
 * server, and check the effects in the content providers, the main screen and the notification
 * manager. Each test first logs in through TestHost, then either runs a sync or changes server
 * data before running one, so that the later assertions see the server's state at that point. The
 * server is reached through the host rule's server field, which the tests also use to read the
 * last request per API path.
 */
package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatix.mobile.MainActivity;
import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.auth.LoginActivity;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.contentprovider.ContactContentProvider;
import com.sellatix.mobile.contentprovider.EinsatzContentProvider;
import com.sellatix.mobile.contentprovider.MapContentProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public TestHost host = new TestHost();

    /**
     * Counts the rows that the app's content resolver returns for the uri and an optional where
     * clause with ? arguments; a null selection counts every row. The try-with-resources closes
     * the cursor after the count is read.
     */
    private static int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void syncAfterLoginFillsProvidersAndTheShownList() throws Exception {
        Account account = TestHost.loginAsDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        TextView aktuell = (TextView) main.findViewById(R.id.textViewAktuell);
        // Before any sync has run, the status text shows the no-information string; after the sync
        // it must switch to the current-data string.
        assertEquals(main.getString(R.string.datenstand_no_infos), aktuell.getText().toString());

        TestHost.runRequestedSync(account);
        // The list fills only after the sync data arrives, so the provider counts and the status
        // text are checked once the adapter has at least one row.
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(3, count(MapContentProvider.Group.CONTENT_URI, null));
        assertEquals(7, count(ContactContentProvider.Contact.CONTENT_URI, null));
        // The duty count is checked with a lower bound only, while groups and contacts must match
        // exactly.
        assertTrue(count(EinsatzContentProvider.Einsatz.CONTENT_URI, null) >= 7);
        assertEquals(main.getString(R.string.datenstand_aktuell), aktuell.getText().toString());
    }

    @Test
    public void pullOnTheDutyListRequestsASync() throws Exception {
        Account account = TestHost.loginAsDemo();
        TestHost.runRequestedSync(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View pullLayout = main.findViewById(R.id.ptr_layout);
        // The pull is only simulated after the list has rows, so the gesture starts over a filled
        // list.
        TestHost.waitFor(() -> ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount() > 0);

        // Down at y=20, then a move to y=300 50 ms later: a drag of 280 pixels, more than the
        // layout's 64 dp pull distance at any density up to 4.
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));

        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.sellatix.mobile.provider.maplists");
        // Exactly one sync request must be recorded for the account and this authority after the
        // pull.
        assertEquals(1, status.syncRequests);
        // The pull must mark its request as a manual sync through the standard extra.
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));
    }

    @Test
    public void laterMemberSyncAsksForChangesAndAppliesDeletions() throws Exception {
        Account account = TestHost.loginAsDemo();
        TestHost.runRequestedSync(account);
        // These server changes come after the first full sync, so only a later sync can see them.
        host.server.deleteMember("xxx", "1004");
        host.server.changeMember("xxx", "1003", "l", "Schulze");

        // The next automatic sync, five minutes later.
        UserData.get(RuntimeEnvironment.getApplication(), account).setLastSync(3, System.currentTimeMillis() - 6 * 60 * 1000);
        // An empty bundle carries no manual flag.
        TestHost.runSync(account, new Bundle());

        // The member request must carry the aktuell parameter, so the server is asked only for
        // changes since the last sync.
        assertTrue(host.server.lastRequest.get("/api/app/v1/mitarbeiter.php").containsKey("aktuell"));
        // Seven contacts from the first sync minus the one deleted on the server gives 6.
        assertEquals(6, count(ContactContentProvider.Contact.CONTENT_URI, null));
        assertEquals(0, count(ContactContentProvider.Contact.CONTENT_URI, "user_id=?", "1004"));
        // The change on the server must reach the stored contact, so exactly one row has the new
        // name.
        assertEquals(1, count(ContactContentProvider.Contact.CONTENT_URI, "name=?", "Schulze"));
    }

    @Test
    public void credentialErrorShowsNotificationThatOpensLogin() throws Exception {
        Account account = TestHost.loginAsDemo();
        // The changed password and the dropped sessions make the stored login fail on the next
        // sync.
        host.server.changePassword("xxx", "admin", "neu");
        host.server.dropSessions();

        TestHost.runRequestedSync(account);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The credential error is posted under notification id 1.
        Notification notification = Shadows.shadowOf(nm).getNotification(1);
        // The notification's pending intent is unpacked to the intent it will start, so its target
        // and extras can be checked.
        Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is opened with the account's user name already filled in.
        assertEquals("admin", intent.getStringExtra(LoginActivity.EXTRA_UNAME));
        assertTrue(UserData.get(RuntimeEnvironment.getApplication(), account).isSyncError());
    }
}

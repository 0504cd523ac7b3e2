/*
 * Exercises login and account handling against the server that the TestHost rule starts for each
 * test. The tests cover a good login with its server session, a wrong password, an organisation
 * the server refuses, an organisation name that is too short, the removal of an account with its
 * data, and the renewal of an expired session through the authenticator. Account removal and token
 * renewal go through HostAccountManager, which calls the app's authenticator.
 */
package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sellatix.mobile.MainActivity;
import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.adapters.NavigationArrayAdapter;
import com.sellatix.mobile.adapters.NavigationItem;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.util.KeyValuePair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TestHost host = new TestHost();

    private AccountManager accountManager() {
        // The application's AccountManager, which the app itself also uses, so the tests see the
        // same accounts and tokens.
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginCreatesAccountWithSession() {
        LoginActivity activity = TestHost.login("admin", "admin", "xxx");
        // Login runs in the background, so the looper has to run until the activity finishes.
        TestHost.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Account account = accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE)[0];
        assertEquals("admin@xxx", account.name);
        assertEquals("1001", UserData.get(activity, account).getUserId());
        String session = accountManager().peekAuthToken(account, "com.sellatix.mobile.readwrite");
        // The cached token must be a session the server knows, and it must belong to the user the
        // account stores.
        assertEquals("1001", host.server.sessionUser(session));
    }

    @Test
    public void wrongPasswordShowsErrorAndAddsNoAccount() {
        LoginActivity activity = TestHost.login("admin", "falsch", "xxx");
        EditText password = (EditText) activity.findViewById(R.id.password);
        // The error only appears once the server has answered, so the test waits for it.
        TestHost.waitFor(() -> password.getError() != null);

        assertEquals(activity.getString(R.string.error_incorrect_password), password.getError().toString());
        // A failed login must leave no account behind.
        assertEquals(0, accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE).length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedOrganisationShowsTheServersText() {
        LoginActivity activity = TestHost.login("admin", "admin", "alt");
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // Reads every text inside the dialog's custom panel, which is where the server's message
        // is shown.
        String shown = TestHost.texts((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.customPanel));
        assertTrue(shown, shown.contains("Diese Organisation nutzt die App nicht mehr."));
        assertEquals(0, accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE).length);
    }

    @Test
    public void shortOrganisationIsRefusedBeforeAnyRequest() {
        // No waiting here: the error is already set right after the click, so the length check
        // runs before any request goes out.
        LoginActivity activity = TestHost.login("admin", "admin", "xx");
        EditText account = (EditText) activity.findViewById(R.id.account);
        assertEquals(activity.getString(R.string.error_account_short), account.getError().toString());
        // Only the organisation field is marked; the password field is not touched.
        assertNull(((EditText) activity.findViewById(R.id.password)).getError());
    }

    @Test
    public void inactiveAccountIsRemovedWithItsDataTheActiveOneStays() throws Exception {
        // The sync stores Einsatz rows under user id 1001, which the removal must later delete.
        Account admin = TestHost.loginAsDemo();
        TestHost.runRequestedSync(admin);
        LoginActivity second = TestHost.login("gast", "gast", "xxx");
        TestHost.waitFor(second::isFinishing);
        Account gast = HiOrgAccountManager.get(second).getAccount();
        assertEquals("gast@xxx", gast.name);
        // Precondition: the first account's rows exist before it is removed.
        assertFalse(new HiOrgOrmDbHelper(second).createEinsatzModelDAO().queryForEq("ref_user_id", "1001").isEmpty());

        // Goes through HostAccountManager, which lets the authenticator decide; here removal is
        // allowed while another account remains.
        assertTrue(accountManager().removeAccount(admin, null, null, null).getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals(1, accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE).length);
        // The removed account's Einsatz rows are gone from the database.
        assertTrue(new HiOrgOrmDbHelper(second).createEinsatzModelDAO().queryForEq("ref_user_id", "1001").isEmpty());
        // A new MainActivity is built so that the drawer is filled from the accounts as they stand
        // now.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationArrayAdapter drawer = (NavigationArrayAdapter) ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < drawer.getCount(); i++) {
            // Only entries of type ACCOUNT are collected, so other drawer items do not count.
            if (drawer.getItem(i).getType() == NavigationItem.Type.ACCOUNT) accounts.add(drawer.getItem(i).getText());
        }
        assertEquals(Collections.singletonList("gast@xxx"), accounts);

        // Removing the last remaining account is refused, and the account count stays at 1.
        assertFalse(accountManager().removeAccount(gast, null, null, null).getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals(1, accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE).length);
    }

    @Test
    public void expiredSessionIsRenewedThroughTheAuthenticator() throws Exception {
        Account account = TestHost.loginAsDemo();
        String oldSession = accountManager().peekAuthToken(account, "com.sellatix.mobile.readwrite");
        // The server forgets every session while the old token stays cached on the device.
        host.server.dropSessions();

        HiOrgDownloader downloader = new HiOrgDownloader(RuntimeEnvironment.getApplication(), host.server.getBaseUrl());
        ArrayList<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("monate", "1"));
        // The request fails with the old token, so the app has to get a new session through the
        // authenticator and try again.
        String answer = downloader.downloadConvertUrlValidateUser(account,
                new HiOrgAuthType(account, RuntimeEnvironment.getApplication()), "/api/app/v1/veranstaltung_liste.php", params, true);

        // An answer starting with "[" shows that a list arrived and not an error.
        assertTrue(answer.startsWith("["));
        String newSession = accountManager().peekAuthToken(account, "com.sellatix.mobile.readwrite");
        // A new token has replaced the old one in the cache, and the server links it to the same
        // user.
        assertNotEquals(oldSession, newSession);
        assertEquals("1001", host.server.sessionUser(newSession));
    }
}

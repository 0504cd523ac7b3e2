package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.onlineactivity.HiOrgDownloader;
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
        return AccountManager.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginCreatesAccountWithSession() {
        LoginActivity activity = TestHost.login("admin", "admin", "xxx");
        TestHost.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Account account = accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE)[0];
        assertEquals("admin@xxx", account.name);
        assertEquals("1001", UserData.get(activity, account).getUserId());
        String session = accountManager().peekAuthToken(account, "com.sellatix.mobile.readwrite");
        assertEquals("1001", host.server.sessionUser(session));
    }

    @Test
    public void wrongPasswordShowsErrorAndAddsNoAccount() {
        LoginActivity activity = TestHost.login("admin", "falsch", "xxx");
        EditText password = (EditText) activity.findViewById(R.id.password);
        TestHost.waitFor(() -> password.getError() != null);

        assertEquals(activity.getString(R.string.error_incorrect_password), password.getError().toString());
        assertEquals(0, accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE).length);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedOrganisationShowsTheServersText() {
        LoginActivity activity = TestHost.login("admin", "admin", "alt");
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        String shown = TestHost.texts((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.customPanel));
        assertTrue(shown, shown.contains("Diese Organisation nutzt die App nicht mehr."));
        assertEquals(0, accountManager().getAccountsByType(HiOrgAccountManager.ACCOUNT_TYPE).length);
    }

    @Test
    public void shortOrganisationIsRefusedBeforeAnyRequest() {
        LoginActivity activity = TestHost.login("admin", "admin", "xx");
        EditText account = (EditText) activity.findViewById(R.id.account);
        assertEquals(activity.getString(R.string.error_account_short), account.getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.password)).getError());
    }

    @Test
    public void expiredSessionIsRenewedThroughTheAuthenticator() throws Exception {
        Account account = TestHost.loginAsDemo();
        String oldSession = accountManager().peekAuthToken(account, "com.sellatix.mobile.readwrite");
        host.server.dropSessions();

        HiOrgDownloader downloader = new HiOrgDownloader(RuntimeEnvironment.getApplication(), host.server.getBaseUrl());
        ArrayList<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("monate", "1"));
        String answer = downloader.downloadConvertUrlValidateUser(account,
                new HiOrgAuthType(account, RuntimeEnvironment.getApplication()), "/api/app/v1/veranstaltung_liste.php", params, true);

        assertTrue(answer.startsWith("["));
        String newSession = accountManager().peekAuthToken(account, "com.sellatix.mobile.readwrite");
        assertNotEquals(oldSession, newSession);
        assertEquals("1001", host.server.sessionUser(newSession));
    }
}

/*
 * Checks under Robolectric that the backup agent named in the manifest, once built and attached
 * the way the platform does it, keeps the preference file names of the logged-in accounts except
 * the demo account. The test logs in the demo account and then "gast". It creates the agent by
 * reflection from ApplicationInfo.backupAgentName, gives it the application as base context and
 * calls onCreate. It then reads the private mPrefs array and expects only the preference name of
 * "gast" in it.
 */
package com.sellatix.mobile.backup;

import android.accounts.Account;
import android.app.backup.BackupAgent;
import android.content.pm.ApplicationInfo;

import com.sellatix.mobile.TestHost;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.einstellungen.UserPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Rule
    public TestHost host = new TestHost();

    @Test
    public void agentOfTheManifestBacksUpTheSettingsOfEveryAccountButTheDemo() throws Exception {
        TestHost.loginAsDemo();
        // The login must finish before the account can be looked up by name and before the agent
        // is created.
        TestHost.waitFor(TestHost.login("gast", "gast", "xxx")::isFinishing);
        Account gast = HiOrgAccountManager.getAccountByName("gast@xxx", RuntimeEnvironment.getApplication());

        // The host creates the agent that the manifest names.
        ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        BackupAgent agent = (BackupAgent) Class.forName(info.backupAgentName).getDeclaredConstructor().newInstance();
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection; it
        // runs before onCreate, in the platform's order.
        Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", android.content.Context.class);
        attach.setAccessible(true);
        attach.invoke(agent, RuntimeEnvironment.getApplication());
        agent.onCreate();

        Field prefs = HiOrgBackupAgent.class.getDeclaredField("mPrefs");
        prefs.setAccessible(true);
        String gastPrefs = UserPrefs.getNewInstance(RuntimeEnvironment.getApplication(), gast).getSharedPreferencesName();
        // Exactly one entry is expected, so the demo account's preferences must not appear.
        assertArrayEquals(new String[] {gastPrefs}, (String[]) prefs.get(agent));
        assertTrue(agent instanceof HiOrgBackupAgent);
    }
}

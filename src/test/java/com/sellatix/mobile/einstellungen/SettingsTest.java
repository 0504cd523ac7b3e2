/*
 * Checks that changing the sync interval setting reschedules the account's periodic sync for the
 * maplists provider. After the demo login the period is 6 hours. The test opens the settings
 * through the main menu, sets the interval list preference to "24" and tears the settings activity
 * down. It then expects a period of 24 hours in seconds and 24 from UserPrefs.
 */
package com.sellatix.mobile.einstellungen;

import android.accounts.Account;
import android.content.Intent;
import android.content.PeriodicSync;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.sellatix.mobile.MainActivity;
import com.sellatix.mobile.R;
import com.sellatix.mobile.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TestHost host = new TestHost();

    /**
     * Returns the period in seconds and asserts that exactly one periodic sync exists, so
     * rescheduling must replace the old entry rather than add a second.
     */
    private static long period(Account account) {
        List<PeriodicSync> syncs = ShadowContentResolver.getStatus(account, "com.sellatix.mobile.provider.maplists").syncs;
        assertEquals(1, syncs.size());
        return syncs.get(0).period;
    }

    @Test
    public void changedSyncIntervalReschedulesThePeriodicSync() {
        Account account = TestHost.loginAsDemo();
        // 6 hours is 21600 seconds.
        assertEquals(6 * 3600, period(account));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.menuEinstellungen);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();

        ActivityController<EinstellungenActivity> settings = Robolectric.buildActivity(EinstellungenActivity.class, intent).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference interval = (ListPreference) fragment.findPreference(settings.get().getString(R.string.pref_key_syncintervall));
        interval.setValue("24");
        // The new period is checked only after the settings activity has been torn down.
        settings.pause().stop().destroy();

        // "24" hours gives 24 * 3600 = 86400 seconds.
        assertEquals(24 * 3600, period(account));
        assertEquals(24, UserPrefs.get(main).getSyncIntervall());
    }
}

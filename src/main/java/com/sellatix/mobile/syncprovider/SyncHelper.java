/*
 * Static helpers that register the account's sync authorities and schedule sync for them. initSync
 * marks three authorities syncable, turns on automatic sync only for the map lists authority, sets
 * the periodic interval and requests a first full manual sync. Manual requests clear the stored
 * basic-settings sync time and pass the request kind as an int extra.
 * GrundeinstellungenSyncAdapter reads that extra back.
 */
package com.sellatix.mobile.syncprovider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.einstellungen.UserPrefs;

public class SyncHelper {

    /**
     * Seconds in one hour, used to turn the hour setting into the seconds that addPeriodicSync
     * expects.
     */
    private static final long SYNC_INTERVAL_FACTOR = 60 * 60L;
    private static final long SECONDS_PER_MINUTE = 60L;
    private static final long MINUTES_PER_HOUR = 60L;
    private static final long DEBUG_SYNC_PERIOD_INTERVAL = 360L;
    /**
     * Setting value for a short debug interval. It is nonzero, so updatePeriodicSync still
     * schedules a sync.
     */
    public static final int DEBUG_SYNC_POLL_FREQUENCY = -1;
    private static final String LOG_TAG = SyncHelper.class.getSimpleName();

    public static void requestFullManualSync(Account account, Context context) {
        requestManualSync(GrundeinstellungenSyncAdapter.SyncAnforderung.ALL, account, context);
    }

    /**
     * False when extras are null, so callers can pass the adapter's extras unchecked.
     */
    public static Boolean syncManualTriggered(Bundle extras) {
        return extras != null && extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
    }

    public static void requestManualSync(GrundeinstellungenSyncAdapter.SyncAnforderung syncAnforderung, Account account, Context context) {
        // Storing 0 makes the five-minute guard in GrundeinstellungenSyncAdapter pass for any
        // later automatic run as well.
        resetLastGrundeinstellungenTime(account, context);

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // EXPEDITED asks the framework to start the sync without waiting, and MANUAL makes the
        // adapter skip its network and time checks.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putInt(GrundeinstellungenSyncAdapter.KEY_SYNC_ANFORDERUNG, syncAnforderung.toInt());
        /*
         * Request the sync for the given account, authority, and
         * manual sync settings
         */
        ContentResolver.requestSync(account, context.getString(R.string.contentAuthorityMapLists), settingsBundle);
    }

    private static void resetLastGrundeinstellungenTime(Account account, Context context) {
        UserData userData = UserData.get(context, account);
        userData.setLastSync(UserData.TYPE_GRUNDEINSTELLUNGEN_SYNC, 0L);

    }

    public static void initSync(Account account, Context context) {
        ContentResolver.setIsSyncable(account, context.getString(R.string.contentAuthorityMapLists), 1);
        ContentResolver.setIsSyncable(account, context.getString(R.string.contentAuthorityEinsatz), 1);
        ContentResolver.setIsSyncable(account, context.getString(R.string.contentAuthorityContacts), 1);

        ContentResolver.setSyncAutomatically(account, context.getString(R.string.contentAuthorityMapLists), true);
        // Only the map lists authority syncs automatically. The Einsatz and contacts authorities
        // are only marked syncable here.
        ContentResolver.setSyncAutomatically(account, context.getString(R.string.contentAuthorityEinsatz), false);
        ContentResolver.setSyncAutomatically(account, context.getString(R.string.contentAuthorityContacts), false);

        updatePeriodicSync(UserPrefs.get(context).getSyncIntervall(), account, context);

        requestFullManualSync(account, context);
    }

    public static void updatePeriodicSync(int pollFrequencyHours, Account account, Context context) {
        // Removal matches on account, authority and extras. The empty Bundle therefore has to
        // match the one passed to addPeriodicSync, or the old schedule would remain.
        ContentResolver.removePeriodicSync(account,
                context.getString(R.string.contentAuthorityMapLists),
                new Bundle());
        Log.i(LOG_TAG, "Periodic Sync removed.");
        // 0 only removes the schedule. Any other value, including -1, adds a new one.
        if (pollFrequencyHours != 0) {
            addPeriodicSync(pollFrequencyHours, account, context);
        }
    }

    private static void addPeriodicSync(int pollFrequencyHours, Account account, Context context) {
        // An int times a long gives a long, so 2 hours becomes 7200 seconds, while -1 is replaced
        // by 360 seconds.
        long frequencySecs = pollFrequencyHours * SYNC_INTERVAL_FACTOR;
        if (pollFrequencyHours == DEBUG_SYNC_POLL_FREQUENCY) {
            frequencySecs = DEBUG_SYNC_PERIOD_INTERVAL;  // 6 minutes
        }
        ContentResolver.addPeriodicSync(
                account,
                context.getString(R.string.contentAuthorityMapLists),
                new Bundle(),
                frequencySecs);
        Log.i(LOG_TAG, "add Periodic Sync - Interval: " + pollFrequencyHours);
    }


}

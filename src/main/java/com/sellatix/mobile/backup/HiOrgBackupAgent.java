/*
 * Registers the shared-preferences files of selected accounts with Android's key-value backup.
 * When the agent is created, onCreate calls updateAccounts, which first has getAccountsBackupable
 * collect preference file names into mPrefs and then registers one SharedPreferencesBackupHelper
 * for that array under a single key. Demo accounts and accounts whose UserPrefs.getBackup()
 * returns false are left out.
 */
package com.sellatix.mobile.backup;

import android.accounts.Account;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.einstellungen.UserPrefs;

import java.util.ArrayList;

public class HiOrgBackupAgent extends BackupAgentHelper {
    private static final String LOG_TAG = HiOrgBackupAgent.class.getSimpleName();

    /**
     * Preference file names chosen for backup; null until getAccountsBackupable runs, and an empty
     * array when no account qualifies.
     */
    private String[] mPrefs;

    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "HiOrgBackupAgent gestartet");

        updateAccounts();
    }

    protected void updateAccounts() {
        Log.d(LOG_TAG, "updateAccounts()");

        getAccountsBackupable();

        // Must come after the collection step, because the helper receives mPrefs as it is when
        // constructed.
        SharedPreferencesBackupHelper helperPrefs = new SharedPreferencesBackupHelper(this,mPrefs);
        final String HIORG_PREFS_BACKUP_KEY = "HIORG_PREFS_BACKUP_KEY";
        addHelper(HIORG_PREFS_BACKUP_KEY, helperPrefs);
    }

    public void getAccountsBackupable() {
        ArrayList<String> prefs = new ArrayList<String>();
        for (Account account : HiOrgAccountManager.getAccounts(this)) {
            if (HiOrgAccountManager.isDemo(account)) {
                Log.d(LOG_TAG, "No Backup for DEMO Account");
            } else {
                UserPrefs userPrefs = UserPrefs.getNewInstance(this, account);
                final boolean backup = userPrefs.getBackup();
                if (backup) {
                    final String spName = userPrefs.getSharedPreferencesName();
                    prefs.add(spName);
                    Log.d(LOG_TAG, "Backup-Kandidat: " + spName);
                } else {
                    Log.d(LOG_TAG, "Kein Backup gewünscht: " + account.name);
                }
            }
        }
        mPrefs = prefs.toArray(new String[prefs.size()]);
    }
}

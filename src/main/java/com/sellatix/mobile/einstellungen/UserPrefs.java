/*
 * Reads and writes per-account settings, each account having its own private SharedPreferences
 * file named PREFS_PREFIX plus the account name, while the ACRA error-report flag lives in the
 * app-wide default preferences. get() returns a shared instance that has no fixed account,
 * resolves the current one from HiOrgAccountManager on every access, and keeps a change listener
 * and an account observer attached. getNewInstance returns instances bound to one account with no
 * listeners. Writes end in notifyChanges, which tells BackupManager about them when backup is on
 * or was on until now, and close() detaches the shared instance's listeners.
 */
package com.sellatix.mobile.einstellungen;

import android.accounts.Account;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.IAccountObserver;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.server.Perms;
import com.sellatix.mobile.tools.AndroidTools;
import com.sellatix.mobile.tools.ObjTools;

import java.io.Closeable;

/**
 * SignelTon für die benutzerspezifischen Prefs
 */
public class UserPrefs implements Closeable {
    private static final String PREFS_PREFIX = "com.sellatix.mobile.userprefs.";
    private static final String LOG_TAG
            = UserPrefs.class.getName();
    /**
     * The shared instance; get() replaces it whenever the stored context is missing or differs
     * from the caller's.
     */
    private static UserPrefs INSTANCE = null;
    /**
     * Set from AndroidTools.getApplicationContext in the constructor and compared with the
     * caller's context in get().
     */
    private Context mContext;
    /**
     * Null marks the shared instance, which resolves the account on demand; a non-null value pins
     * every file access to that account.
     */
    private Account mAccount = null;
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener = null;
    private IAccountObserver mAccountObserver = null;
    /**
     * Backup setting seen at the last check; notifyChanges compares it with the current one so
     * that switching backup off is still reported once.
     */
    private boolean mBackup;

    private UserPrefs(@NonNull Context context, Account account) {
        mContext = AndroidTools.getApplicationContext(context);
        // Shared mode: registering needs the current account's file, so askAccountMan throws
        // IllegalStateException here when no account exists.
        if (account == null) {
            initPrefChangeListener();
            initAccountObserver();
            doRegisterPrefChangeListener(mPrefChangeListener);
            HiOrgAccountManager.get(mContext).addAccountObserver(mAccountObserver);
        } else {
            mAccount = account;
        }
        // First snapshot of the backup flag, taken without notifying BackupManager.
        mBackup = getBackup();
    }

    public static UserPrefs get(Context context) {
        if (context == null) {
            throw new IllegalStateException("UserPrefs werden ohne gültigen Context angefordert");
        }
        if (INSTANCE == null) {
            INSTANCE = new UserPrefs(context, null);
        } else if (INSTANCE.mContext == null) {
            INSTANCE = new UserPrefs(context, null);
        } else if (!context.equals(INSTANCE.mContext)) {
            // close() must run while INSTANCE still points at the old object, because
            // isSingelton() inside it throws for an account-less instance that is no longer
            // INSTANCE.
            INSTANCE.close();
            INSTANCE = new UserPrefs(context, null);
        }
        return INSTANCE;
    }

    public static UserPrefs getNewInstance(Context context, Account account) {
        return new UserPrefs(context, account);
    }

    public static UserPrefs getNewInstance(Context context) {
        // Pins the new instance to the account current at this moment; later account switches do
        // not affect it.
        return UserPrefs.getNewInstance(context, askAccountMan(context));
    }

    @Override
    public void close() {
        // Only the shared instance holds listeners, so fixed-account instances have nothing to
        // detach; the fields are nulled so they are not removed twice.
        if (isSingelton()) {
            if (mAccountObserver != null) {
                HiOrgAccountManager.get(mContext).removeAccountObserver(mAccountObserver);
                mAccountObserver = null;
            }
            if (mPrefChangeListener != null) {
                unregisterPrefChangeListener(mPrefChangeListener);
                mPrefChangeListener = null;
            }
        }
    }

    private static Account askAccountMan(Context context) {
        Account account = HiOrgAccountManager.get(context).getAccount();
        if (account == null) {
            throw new IllegalStateException("UserPrefs kann keinen gültigen Account ermitteln!");
        }
        return account;
    }

    private Account getAccount() {
        // The shared instance resolves the account on each call, so a switch in
        // HiOrgAccountManager takes effect on the next read or write.
        return mAccount == null ? askAccountMan(mContext) : mAccount;
    }

    public String getSharedPreferencesName() {
        // One file per account, e.g. account "x" gives "com.sellatix.mobile.userprefs.x".
        return PREFS_PREFIX + getAccount().name;
    }

    private SharedPreferences getSharedPreferences() {
        // Looked up on every call rather than cached, so the file follows the current account.
        return mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    private SharedPreferences getSharedPreferences(@NonNull Account account) {
        // Used by the account observer to reach one specific account's file, whichever account is
        // current.
        return mContext.getSharedPreferences(PREFS_PREFIX + account.name, Context.MODE_PRIVATE);
    }

    /**
     * Informiert den BackupManager, wenn Backup aktiv ist oder war.
     *
     * @param auchImSingleton das Singleton soll BackupManager ebenfalls informieren
     */
    private void notifyChanges(boolean auchImSingleton) {
        // Fixed-account instances always check here; the shared instance, when called with false,
        // leaves this to its change listener, which calls with true.
        if (auchImSingleton || !isSingelton()) {
            final boolean mBackupNew = getBackup();
            // Notifies if backup is on now or was on before, e.g. mBackup true and the new value
            // false still notifies once so the switched-off state reaches the backup; afterwards
            // both are false and nothing is sent.
            if (mBackupNew || mBackup) {
                doNotifyChanges();
            }
            mBackup = mBackupNew;
        }
    }

    private void doNotifyChanges() {
        BackupManager backupManager = new BackupManager(mContext);
        backupManager.dataChanged();
        Log.i(LOG_TAG, "Info an BackupManager: dataChanged()");
    }

    public int getMonateLaden() {
        int monate = getSharedPreferences().
                getInt(mContext.getString(R.string.pref_key_monate_laden),
                        mContext.getResources().getInteger(R.integer.pref_monate_laden_default));
        // Stored values below 1, such as 0 or negatives, become 1; there is no upper clamp here.
        if (monate < 1) {
            monate = 1;
        }
        return monate;
    }

    public boolean getVollbesetzte() {
        return getSharedPreferences().getBoolean(mContext.getString(R.string.pref_key_vollbesetzte),
                Boolean.parseBoolean(mContext.getString(R.string.pref_vollbesetzte_default)));
    }

    public boolean isAnzeigeDienstStatus() {
        return getSharedPreferences().getBoolean(
                mContext.getString(R.string.pref_key_anzeige_dienst_status),
                Boolean.parseBoolean(mContext.getString(R.string.pref_key_anzeige_dienst_status_default)));
    }

    public boolean getAbgesagte() {
        return getSharedPreferences().getBoolean(mContext.getString(R.string.pref_key_abgesagte),
                Boolean.parseBoolean(mContext.getString(R.string.pref_abgesagte_default)));
    }

    public boolean getNachrichtentypIsMail() {
        // True only when the stored message type equals the mail value resource; any other stored
        // value means not mail.
        return ObjTools.equals(getSharedPreferences().getString(
                mContext.getString(R.string.pref_key_nachrichtentyp),
                mContext.getString(R.string.pref_nachrichtentyp_default)),
                mContext.getString(R.string.pref_nachrichtentyp_value_mail));
    }

    public int getSyncIntervall() {
        final String val = getSharedPreferences().getString(
                mContext.getString(R.string.pref_key_syncintervall),
                mContext.getString(R.string.pref_syncintervall_default));
        // The interval is stored as a string and parsed here; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(val);
    }

    public boolean getSyncWithoutWifi() {
        // This and getSyncDetailsWithoutWifi read the same nowifi key: this one is false only for
        // the off value, the next only for the all value, so any other value permits both.
        return !ObjTools.equals(getSharedPreferences().getString(
                mContext.getString(R.string.pref_key_nowifi),
                mContext.getString(R.string.pref_nowifi_default)),
                mContext.getString(R.string.pref_nowifi_value_off));
    }

    public boolean getSyncDetailsWithoutWifi() {
        return !ObjTools.equals(getSharedPreferences().getString(
                mContext.getString(R.string.pref_key_nowifi),
                mContext.getString(R.string.pref_nowifi_default)),
                mContext.getString(R.string.pref_nowifi_value_all));
    }

    public boolean getBackup() {
        return getSharedPreferences().getBoolean(mContext.getString(R.string.pref_key_backup),
                Boolean.parseBoolean(mContext.getString(R.string.pref_backup_default)));
    }

    public boolean getFehlersenden() {
        // Per-account key with default false, separate from the app-wide ACRA flag below.
        return getSharedPreferences().getBoolean(mContext.getString(R.string.pref_key_fehlersenden),
                false);
    }

    public boolean isSendAcraReports() {
        // Kept in the default preferences, so one value applies to all accounts.
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mContext.getString(R.string.pref_key_send_acra_reports), false);
    }

    public void setSendAcraReports(boolean sendAcraReports) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(mContext.getString(R.string.pref_key_send_acra_reports), sendAcraReports)
                .apply();
    }

    public boolean isSendAcraReportsAlreadySet() {
        // contains() tells a flag that was never set apart from one set to false, which the getter
        // cannot.
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .contains(mContext.getString(R.string.pref_key_send_acra_reports));
    }

    public void setDefaults() {
        final Perms perms = new Perms(UserData.get(mContext, getAccount()));
        // Without SANDIENST nothing is written and no backup notice is sent.
        if (perms.hasPerm(Perms.Perm.SANDIENST)) {
            final SharedPreferences.Editor editor = getSharedPreferences().edit();
            // Only keys that are still absent are set to true, so choices the user already made
            // stay untouched.
            if (!getSharedPreferences().contains(mContext.getString(R.string.pref_key_vollbesetzte))) {
                editor.putBoolean(mContext.getString(R.string.pref_key_vollbesetzte), true);
            }
            if (!getSharedPreferences().contains(mContext.getString(R.string.pref_key_abgesagte))) {
                editor.putBoolean(mContext.getString(R.string.pref_key_abgesagte), true);
            }
            if (!getSharedPreferences().contains(mContext.getString(R.string.pref_key_anzeige_dienst_status))) {
                editor.putBoolean(mContext.getString(R.string.pref_key_anzeige_dienst_status), true);
            }
            editor.apply();
            // Runs after apply() so that getBackup() inside notifyChanges sees the new in-memory
            // values.
            notifyChanges(false);
        }
    }

    public void killUserPrefs() {
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Removes every key in the current account's file, including the backup flag, so getBackup
        // falls back to its resource default afterwards.
        editor.clear().apply();
        notifyChanges(false);
    }

    private boolean isSingelton() {
        final boolean result;
        // No account and not INSTANCE means a shared-mode instance that get() has already
        // replaced; any further use of it throws.
        if (mAccount == null) {
            if (INSTANCE == this) {
                result = true;
            } else {
                throw new IllegalStateException("UserPrefs-Instanz ohne gültigen Account!");
            }
        } else {
            result = false;
        }
        return result;
    }

    public void registerPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener
                                                   listener) {
        // The shared instance switches files with the account, so outside listeners may only
        // attach to fixed-account instances, whose file cannot change.
        if (isSingelton()) {
            throw new IllegalStateException("registerPrefChangeListener darf nicht im Singleton " +
                    "aufgerufen werden!");
        }
        doRegisterPrefChangeListener(listener);
    }

    private void doRegisterPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener
                                                      listener) {
        getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener
                                                     listener) {
        // Uses the file resolved now; for the shared instance after an account switch, that is the
        // new account's file.
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    private void initPrefChangeListener() {
        mPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                  String key) {
                // A change to the months setting is passed to UserData in clamped form through
                // getMonateLaden, e.g. a stored 0 arrives as 1.
                if (mContext.getString(R.string.pref_key_monate_laden).equals(key)) {
                    updateMonateLaden(getMonateLaden());
                }
                // Every key change, including one to the backup flag itself, goes through the
                // backup check.
                notifyChanges(true);
            }
        };
    }

    private void updateMonateLaden(int monateLaden) {
        final UserData userData = UserData.get(mContext, getAccount());
        userData.setEinsatzMonateLadenPrefs(monateLaden);
    }

    private void initAccountObserver() {
        mAccountObserver = new IAccountObserver() {
            @Override
            public void onAccountChanged(@Nullable Account oldAccount, @NonNull Account
                    newAccount) {
                // Wechsel des Accounts -> UserPrefs basieren jetzt auf neuem Account
                // -> Pref ChangeListener neu registrieren.
                // The files are taken from the given accounts, so the singleton keeps no fixed
                // account.
                if (oldAccount != null) {
                    // With no previous account there is nothing to detach.
                    getSharedPreferences(oldAccount)
                            .unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);
                }
                getSharedPreferences(newAccount)
                        .registerOnSharedPreferenceChangeListener(mPrefChangeListener);
                // Refreshes the snapshot so the next notifyChanges compares against the new
                // account's backup setting.
                mBackup = getBackup(); // ohne Notify
            }

            @Override
            public void onAccountRemoved(@NonNull Account account, boolean success, boolean
                    currentAccount, boolean anyUserAvailable) {
                // Failed removals change nothing here.
                if (success) {
                    // erfolgreiches Entfernen eines Accounts
                    if (currentAccount || account.equals(mAccount)) {
                        // mein eigener Account wurde entfernt.
                        getSharedPreferences(account)
                                .unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);
                    }
                    // Sent on every successful removal, bypassing the backup-enabled check that
                    // notifyChanges applies.
                    doNotifyChanges();
                }
            }
        };
    }
}

/*
 * Persists app-wide flags and values in one SharedPreferences file and reads facts about the app
 * from the package manager. Each setter opens an editor, writes its key (storeRegistrationId
 * writes two) and calls apply(). The in-memory value therefore changes at once, while the disk
 * write happens in the background. Each getter reads its key with a fixed default. Per-account
 * flags build their key by appending the account name to a prefix. The registration id is only
 * handed out while the version code saved with it matches the current app version code.
 */
package com.sellatix.mobile.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;

public class SettingsDataSource {

    private static final String TAG = SettingsDataSource.class.getName();



    /**
     * Every key below lives in this one preferences file, and values are found by the key string.
     * Changing a key string leaves the value stored under the old string unreachable.
     */
    private static final String PREFS_NAME = "com.sellatix.mobile.settings";
    private static final String PREFS_USER_EXPIRIENCED = "PREFS_USER_EXPIRIENCED";
    private static final String PREFS_APP_DISABLED = "PREFS_APP_DISABLED";
    private static final String PREFS_APP_DISABLED_MSG = "PREFS_APP_DISABLED_MSG";
    /**
     * Used as a prefix: setSyncTimestampSaved("a") writes the key PREFS_LAST_SYNC_SAVED_a, so each
     * account name gets its own flag. A null name is appended as the text "null".
     */
    private static final String PREFS_LAST_SYNC_SAVED_ACCNAME = "PREFS_LAST_SYNC_SAVED_";
    private static final String PREFS_FIRST_FULL_CONTACT_SYNC_DONE_ACCNAME = "PREFS_FIRST_FULL_CONTACT_SYNC_DONE_ACCNAME";

    private static final String PREFS_LAST_DAILY_TASK_TIME = "PREFS_LAST_DAILY_TASK_TIME";
    private static final String PREFS_RESTORE_ACCOUNT = "PREFS_RESTORE_ACCOUNT";
    private static final String PREFS_LAST_VERSION_CODE = "PEFS_LAST_VERSION_CODE";
    private static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";
    private static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
    private static final String PREFS_STORAGE_WARNING = "PREFS_STORAGE_WARNING";

    private Context mContext;
    private SharedPreferences mSettings;

    public SettingsDataSource(Context context) {
        mContext = context;
        // The preferences object is obtained once per instance with MODE_MULTI_PROCESS, and every
        // getter and setter below works on it.
        mSettings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    public void setUserLevel(UserLevel userLevel) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(PREFS_USER_EXPIRIENCED, userLevel.getValue());
        editor.apply();
    }

    public UserLevel getUserLevel() {
        // Without a stored value the level is UserLevel.DEFAULT_USER_LEVEL_VALUE; the int written
        // by setUserLevel comes from UserLevel.getValue().
        int value = mSettings.getInt(PREFS_USER_EXPIRIENCED, UserLevel.DEFAULT_USER_LEVEL_VALUE);
        return new UserLevel(value);
    }

    public boolean isAppDisabled() {
        return mSettings.getBoolean(PREFS_APP_DISABLED, false);
    }

    public void setAppDisabled(boolean disabled) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(PREFS_APP_DISABLED, disabled);
        editor.apply();
    }

    public String getDisabledMessage() {
        return mSettings.getString(PREFS_APP_DISABLED_MSG, "");
    }

    public void setDisabledMessage(String disabledMsg) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(PREFS_APP_DISABLED_MSG, disabledMsg);
        editor.apply();
    }

    public void setSyncTimestampSaved(String accountName) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(PREFS_LAST_SYNC_SAVED_ACCNAME + accountName, true);
        editor.apply();
    }

    public boolean isSyncTimestampSaved(String accountName) {
        // Stays false until setSyncTimestampSaved has been called with the same account name; no
        // method in this class writes false to it.
        return mSettings.getBoolean(PREFS_LAST_SYNC_SAVED_ACCNAME + accountName, false);
    }

    public void setFullContactSyncDone(String accountName) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(PREFS_FIRST_FULL_CONTACT_SYNC_DONE_ACCNAME + accountName, true);
        editor.apply();
    }

    public boolean isFirstFullContactSyncDone(String accountName) {
        return mSettings.getBoolean(PREFS_FIRST_FULL_CONTACT_SYNC_DONE_ACCNAME + accountName, false);
    }

    public void setDailyTasksFinished(){
        SharedPreferences.Editor editor = mSettings.edit();
        // Stores the wall-clock time of the call, which isDailyTaskFinished later compares with
        // the current date.
        editor.putLong(PREFS_LAST_DAILY_TASK_TIME, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns true only when a time has been stored and its year or day of year differs from now,
     * both taken from Calendar.getInstance(). It returns false when nothing was stored (-1) or the
     * stored time is from today. Example: stored at 23:50 on day 120 and checked at 00:10 on day
     * 121 gives true; checked at 08:00 on day 120 it gives false.
     */
    public boolean isDailyTaskFinished(){
        boolean dailyTaskFinished = false;
        // if the last exec time was another day, a daily tasks needs to be done
        long time = mSettings.getLong(PREFS_LAST_DAILY_TASK_TIME, -1);
        if (time != -1){
            Calendar lastTaskTime = Calendar.getInstance();
            lastTaskTime.setTimeInMillis(time);
            Calendar now = Calendar.getInstance();
            // The year is compared as well because day 5 of two different years has the same
            // DAY_OF_YEAR.
            if ((lastTaskTime.get(Calendar.YEAR) != now.get(Calendar.YEAR)) ||
                    (lastTaskTime.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))){
                dailyTaskFinished = true;
            }
        }
        return dailyTaskFinished;
    }

    /**
     * Speichert die Zugangsdaten für eine wiederherzustellende Accountsicherung.
     * @param restoreDataJson Zugangsdaten im JSON Format
     */
    public void setRestoreAccountData(String restoreDataJson) {
        mSettings.edit().putString(PREFS_RESTORE_ACCOUNT, restoreDataJson).apply();
    }

    /**
     * Löscht die Zugangsdaten der wiederherzustellenden Accountsicherung
     */
    public void clearRestoreAccountData() {
        // Writes the empty string rather than removing the key, so getRestoreAccountData returns
        // "" both after clearing and when nothing was ever stored.
        mSettings.edit().putString(PREFS_RESTORE_ACCOUNT, "").apply();
    }

    /**
     * Liefert eine wiederherzustellende Accountsicherung als String
     * @return Zugangsdaten im JSON Format oder leer
     */
    public String getRestoreAccountData() {
        return mSettings.getString(PREFS_RESTORE_ACCOUNT, "");
    }

    /**
     * Liefert den zuletzt gespeicherten App-Versionscode
     * @return Versionscode der App zum Zeitpunkt der letzten Speicherung
     */
    public int getLastSavedVersionCode() {
        return mSettings.getInt(PREFS_LAST_VERSION_CODE, 0);
    }

    /**
     * Speichert den versionCode der App
     * @param versionCode Versionscode der App zum Zeitpunkt der Speicherung
     */
    public void setLastSavedVersionCode(int versionCode) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(PREFS_LAST_VERSION_CODE, versionCode);
        editor.apply();
    }

    /**
     * Gets the current registration id for application.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not
     *         complete.
     */
    public String getRegistrationId() {

        String registrationId = mSettings.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration id
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = mSettings.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public void storeRegistrationId(String registrationId) {
        final int appVersion = getAppVersionCode();
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        // The id and the version code share one editor and one apply(), so getRegistrationId reads
        // them as a pair.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public boolean getStorageWarning() {
        return mSettings.getBoolean(PREFS_STORAGE_WARNING, false);
    }

    public void storeStorageWarning(boolean storageWarning) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(PREFS_STORAGE_WARNING, storageWarning);
        editor.apply();
    }

    public int getAppVersionCode(){
        PackageInfo packageInfo = getPackageInfo();
        // Falls back to 0 when the package info is null; a package that cannot be found makes
        // getPackageInfo throw instead.
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public String getPackageName(){
        return mContext.getPackageName();
    }

    public String getAppVersionName(){
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public int getThemeRessouceId() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo == null ? 0 : packageInfo.applicationInfo.theme;
    }

    private PackageInfo getPackageInfo(){
        try {
            return mContext.getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked NameNotFoundException becomes an unchecked RuntimeException. Every
            // caller of the version and theme getters can therefore throw it, including
            // getRegistrationId and storeRegistrationId.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}

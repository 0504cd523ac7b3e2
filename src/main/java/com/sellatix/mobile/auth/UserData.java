/*
 * Keeps per-account settings and login results as string key/value pairs in the account manager's
 * user data, and deletes the account's synced SQLite rows on request. Setters turn values into
 * strings: ints via String.valueOf, and booleans as "t"/"f", "true"/"false" or "1"/"0" depending
 * on the key. Getters parse them back and fall back to resource or preference defaults when a key
 * is absent. setLoginUserData and setMobileAppUserData copy a server model into many setters in
 * one call. Sync timestamps are only read back once a per-account flag in SettingsDataSource has
 * been set by setLastSync.
 */
package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sellatix.mobile.R;
import com.sellatix.mobile.data.BenennungMitarbeiter;
import com.sellatix.mobile.data.ContactModel;
import com.sellatix.mobile.data.EinsatzDetailModel;
import com.sellatix.mobile.data.EinsatzModel;
import com.sellatix.mobile.data.GroupMapModel;
import com.sellatix.mobile.data.KatMapModel;
import com.sellatix.mobile.data.LoginModel;
import com.sellatix.mobile.data.MobileAppConnectModel;
import com.sellatix.mobile.data.QualifikationListe;
import com.sellatix.mobile.data.QualifikationenModel;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.storage.SettingsDataSource;
import com.sellatix.mobile.tools.DataTools;
import com.sellatix.mobile.tools.ErrorHelpers;
import com.sellatix.mobile.tools.ObjTools;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.json.simple.parser.ParseException;

/**
 * Objekt für den Zugriff auf benutzer-bezogene Daten, die im AccountManager gespeichert werden.
 */
public class UserData {
    private static final String LOG_TAG = UserData.class.getSimpleName();
    /**
     * Shared instance used by get(Context); it carries no explicit account, so its calls resolve
     * the account through the account manager each time.
     */
    private static UserData INSTANCE = null;

    /**
     * These strings are the storage keys in the account's user data; renaming one makes values
     * stored under the old key unreadable.
     */
    private static final String KEY_ACCOUNT_URL_READ = "KEY_ACCOUNT_URL_READ";
    private static final String KEY_ACCOUNT_URL_WRITE = "KEY_ACCOUNT_URL_WRITE";
    private static final String KEY_ACCOUNT_LAST_EINSATZ_SYNC = "KEY_ACCOUNT_LAST_EINSATZ_SYNC";
    private static final String KEY_ACCOUNT_LAST_CONTACT_SYNC = "KEY_ACCOUNT_LAST_CONTACT_SYNC";
    private static final String KEY_ACCOUNT_LAST_GRUNDEINSTELLUNGEN_SYNC = "KEY_ACCOUNT_LAST_GRUNDEINSTELLUNGEN_SYNC";
    private static final String ACCOUNT_GRUNDEINSTELLUNGEN_HASH = "ACCOUNT_GRUNDEINSTELLUNGEN_HASH";
    private static final String KEY_ACCOUNT_TIMEOUT = "KEY_ACCOUNT_TIMEOUT";
    private static final String ACCOUNT_EINSATZ_MONATE_MAX = "ACCOUNT_EINSATZ_MONATE_MAX";
    /**
     * Prefix to which the list position is appended, giving one key per qualification list, e.g.
     * position 3 gives "KEY_QUALI_LIST_BEZ_PREFIX3".
     */
    private static final String KEY_QUALI_LIST_BEZ_PREFIX = "KEY_QUALI_LIST_BEZ_PREFIX";
    private static final String KEY_ACCOUNT_EINSATZ_MONATE_GELADEN = "KEY_ACCOUNT_EINSATZ_MONATE_GELADEN";
    private static final String KEY_ACCOUNT_EINSATZ_MONATE_LADEN_PREFS = "KEY_ACCOUNT_EINSATZ_MONATE_LADEN_PREFS";
    private static final String KEY_ACCOUNT_EINSATZ_MONATE_LADEN = "KEY_ACCOUNT_EINSATZ_MONATE_LADEN";

    private static final String KEY_ACCOUNT_PERMS = "KEY_ACCOUNT_PERMS";
    private static final String KEY_ACCOUNT_BEZ_SANIS = "KEY_ACCOUNT_BEZ_SANIS";
    private static final String KEY_ACCOUNT_BEN_MITARBEITER = "KEY_ACCOUNT_BEN_MITARBEITER";
    private static final String KEY_ACCOUNT_ICALURL = "KEY_ACCOUNT_ICALURL";
    private static final String KEY_ACCOUNT_READONLYMODUS = "KEY_ACCOUNT_READONLYMODUS";
    private static final String KEY_ACCOUNT_MY_GROUPS = "KEY_ACCOUNT_MY_GROUPS";
    private static final String KEY_ACCOUNT_PRO = "KEY_ACCOUNT_PRO";
    private static final String KEY_ACCOUNT_BEZEICHNUNG = "KEY_ACCOUNT_BEZEICHNUNG";
    private static final String KEY_ACCOUNT_SERVER = "KEY_ACCOUNT_SERVER";
    private static final String KEY_ACCOUNT_SESSION_NAME = "KEY_ACCOUNT_SESSION_NAME";
    private static final String KEY_ACCOUNT_NAME = "KEY_ACCOUNT_NAME";
    /**
     * Unlike the other keys this one is a lowercase parameter name; existing accounts hold the
     * user id under exactly this string.
     */
    private static final String ACCOUNT_USER_ID_PARAM_NAME = "user_id";
    private static final String KEY_ACCOUNT_SHOW_NO_TIME_BUTTON = "KEY_ACCOUNT_SHOW_NO_TIME_BUTTON";
    private static final String KEY_ACCOUNT_SHOW_EXTERN_LIST = "KEY_ACCOUNT_SHOW_EXTERN_LIST";
    private static final String KEY_SYNC_ERROR = "KEY_SYNC_ERROR";

    /**
     * Encoding used by the extern-list, no-time-button and sync-error flags; readonly mode and pro
     * use their own encodings, so each getter must match its own setter.
     */
    private static final String VALUE_TRUE = "t";
    private static final String VALUE_FALSE = "f";

    /**
     * Selectors for getSyncKey; any other value makes the sync methods throw
     * IllegalStateException.
     */
    public static final int TYPE_EINSATZ_SYNC = 1;
    public static final int TYPE_CONTACT_SYNC = 2;
    public static final int TYPE_GRUNDEINSTELLUNGEN_SYNC = 3;

    /**
     * Used for resources, the account manager, SettingsDataSource and the database helper; also
     * compared in get(Context) to decide whether the shared instance is reused.
     */
    private Context mContext;
    /**
     * Null for the shared instance, in which case getAccount asks the account manager; set only by
     * the two-argument factory.
     */
    private Account mAccount;

    /**
     * Dur Instanz der Klasse, ist für UI die bequemste Möglichkeit auf die Daten
     * zuzugreifen.
     */
    public static UserData get(Context context) {
        // Rejects null before the comparison below, which would otherwise call equals on null.
        if (context == null) throw new IllegalStateException(" UserData ohne gültigen Context angefordert");
        // A new instance is built whenever the shared one is missing or was made with a different
        // Context, so the instance always holds the most recently passed Context.
        if (INSTANCE == null
                || INSTANCE.mContext == null
                || !context.equals(INSTANCE.mContext)
                ) {
            INSTANCE = new UserData(context);
        }
        return INSTANCE;
    }

    /**
     * Factory-Methode, die eine neue UserData für den angegebenen Account erzeugt.
     */
    public static UserData get(Context context, Account account) {
        // Returns a fresh object each call and does not touch the shared instance, so it can serve
        // an account other than the default one.
        return new UserData(context, account);
    }

    private UserData(Context context) {
        if (context == null) throw new IllegalStateException(" UserData ohne gültigen Context angefordert");
        mContext = context;
    }

    /**
     * Chains to the one-argument constructor for the Context check, then requires a non-null
     * account.
     */
    private UserData(Context context, Account account) {
        this(context);
        if (account == null) throw new IllegalStateException(" UserData ohne gültigen Account angefordert");
        this.mAccount = account;
    }

    public String getUserId() {
        return getAccountManager().getUserData(getAccount(), ACCOUNT_USER_ID_PARAM_NAME);
    }

    /**
     * NUR Beim Login!
     */
    public void setUserId(String user_id) {
        // A null id is only reported, not rejected; the call below still writes it to the account.
        if (user_id == null) {
            ErrorHelpers.sendAcraIllegalStateReport("UserData: Try to set invalid user id: <null>");
        }
        getAccountManager().setUserData(getAccount(), ACCOUNT_USER_ID_PARAM_NAME, user_id);
    }

    public String getGrundEinstellungenHash() {
        return getAccountManager().getUserData(getAccount(), ACCOUNT_GRUNDEINSTELLUNGEN_HASH);
    }

    /**
     * Vergleicht den Hash mit dem gespeicherten und speichert ihn ab, falls er sich geändert hat.
     * In diesem Fall wird der Kontakt-Sync zurückgesetzt, damit ein kompletter Sync angestoßen wird.
     */
    public void updateGrundeinstellungenHash(@Nullable String nullNach) {
        // Starts as changed and is cleared only when the stored and new hash are equal;
        // ObjTools.equals is used so a null on either side can be compared without a
        // NullPointerException.
        boolean isChanged = true;
        HiOrgAccountManager accMan = getAccountManager();
        Account account = getAccount();
        String vorher = accMan.getUserData(account, ACCOUNT_GRUNDEINSTELLUNGEN_HASH);
        if (ObjTools.equals(vorher, nullNach)) {
            isChanged = false;
        }
        // Only on a change is the new hash stored and the contact sync timestamp set to "0", so
        // the next contact sync reads 0 and starts from scratch; an equal hash leaves both
        // untouched.
        if(isChanged){
            accMan.setUserData(account, ACCOUNT_GRUNDEINSTELLUNGEN_HASH, nullNach);
            Log.d(LOG_TAG, "Grundeinstellungen wurden geändert: kompletten Sync anfordern!");
            //frischen Sync starten
            this.resetLastSync(TYPE_CONTACT_SYNC);
        }
    }

    /**
     * Stores the timestamp under the key for the given type and then marks the account in
     * SettingsDataSource, which getLastSync requires before it reads any stored timestamp.
     */
    public void setLastSync(int type, long timeInMillis) {
        String key = getSyncKey(type);
        getAccountManager().setUserData(getAccount(), key, String.valueOf(timeInMillis));
        SettingsDataSource settings = new SettingsDataSource(mContext);
        settings.setSyncTimestampSaved(this.getAccount().name);
        Log.d(LOG_TAG, "LastSync aktualisiert! KEY: " + key);
    }

    /**
     * Setzt den Sync des angegebenen Typs auf 0 (-> startet einen kompletten frischen Sync)
     */
    public void resetLastSync(int type) {
        // Writes "0" rather than removing the key, so getLastSync parses it as 0 just as it does
        // when no value exists.
        String key = getSyncKey(type);
        getAccountManager().setUserData(getAccount(), key, "0");
    }

    /**
     * Returns 0 unless SettingsDataSource reports a saved timestamp for this account name, even if
     * a value is stored; otherwise the stored string is parsed, and a non-numeric value would
     * throw NumberFormatException.
     */
    public long getLastSync(int type) {
        long lastSync = 0;
        SettingsDataSource settings = new SettingsDataSource(mContext);
        if (settings.isSyncTimestampSaved((this.getAccount().name))) {
            String res = getAccountManager().getUserData(getAccount(), getSyncKey(type));
            if(res != null) {
                lastSync = Long.parseLong(res);
            }
        }
        return lastSync;
    }

    /**
     * Gibt den Key (Konstante-String) für den jeweiligen Sync zurück.
     *
     * @param type Eine der SYNC_TYPEn
     */
    private String getSyncKey(final int type) {
        // Maps a sync type to its storage key, e.g. TYPE_CONTACT_SYNC (2) gives
        // KEY_ACCOUNT_LAST_CONTACT_SYNC.
        String syncKey;
        switch (type) {
            case TYPE_EINSATZ_SYNC:
                syncKey = KEY_ACCOUNT_LAST_EINSATZ_SYNC;
                break;
            case TYPE_CONTACT_SYNC:
                syncKey = KEY_ACCOUNT_LAST_CONTACT_SYNC;
                break;
            case TYPE_GRUNDEINSTELLUNGEN_SYNC:
                syncKey = KEY_ACCOUNT_LAST_GRUNDEINSTELLUNGEN_SYNC;
                break;
            default:
                // Every public sync method goes through here, so an unknown type fails fast
                // instead of reading or writing an unrelated key.
                throw new IllegalStateException("False sync type detected.");
        }
        return syncKey;
    }

    /**
     * NUR Beim Login!
     */
    public void setUrlRead(String url) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_URL_READ, url);
        Log.d(LOG_TAG, "URL read aktualisiert!");
    }

    /**
     * Gibt die OLD-API-URL read zurück
     */
    public String getUrlRead() {
        return getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_URL_READ);
    }


    /**
     * NUR Beim Login!
     */
    public void setUrlWrite(String url) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_URL_WRITE, url);
        Log.d(LOG_TAG, "URL write aktualisiert!");
    }

    /**
     * Gibt die OLD-API-URL write zurück
     */
    public String getUrlWrite() {
        return getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_URL_WRITE);
    }

    /**
     * NUR Beim Connect!
     */
    private void setConnectionTimeout(int timeout) {
        // Kept as a decimal string; getConnectionTimeout parses it back into an int.
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_TIMEOUT, String.valueOf(timeout));
    }

    /**
     * Gibt den Verbindungs-Timeout zurück (Default 20 Sekunden)
     */
    public int getConnectionTimeout() {
        // Value in milliseconds, 20 * 1000 = 20000, used when nothing is stored.
        int timeout = 20 * 1000; //todo: static defaults
        final String time_out = getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_TIMEOUT);
        try {
            // A null or non-numeric value makes parseInt throw, and the catch keeps the 20000
            // default; for example a stored "15000" returns 15000.
            timeout = Integer.parseInt(time_out);
        } catch (Exception ignored) {
        }
        return timeout;
    }

    private void setEinsatzMonateMax(int max) {
        // The sentinel from LoginModel is skipped so a missing server value does not overwrite a
        // stored maximum.
        if (max != LoginModel.INVALID_EINSATZ_MONATE_MAX) {
            getAccountManager().setUserData(getAccount(), ACCOUNT_EINSATZ_MONATE_MAX, String.valueOf(max));
        }
    }

    private void setQualiListBezeichnung(String bezeichnung, int listenPosition) {
        String key = KEY_QUALI_LIST_BEZ_PREFIX + String.valueOf(listenPosition);
        getAccountManager().setUserData(getAccount(), key, bezeichnung);
    }

    public String getQualiListBezeichnung(int listenPosition) {
        String key = KEY_QUALI_LIST_BEZ_PREFIX + String.valueOf(listenPosition);
        return getAccountManager().getUserData(getAccount(), key);
    }

    public int getEinsatzMonateMax() {
        // Falls back to the defaultMaxMonate resource integer when no maximum has been stored or
        // it cannot be parsed.
        final int defaultValue = mContext.getResources().getInteger(R.integer.defaultMaxMonate);
        return getIntegerUserData(ACCOUNT_EINSATZ_MONATE_MAX, defaultValue);
    }

    public void setEinsatzMonateGeladen(int monate) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_EINSATZ_MONATE_GELADEN, String.valueOf(monate));
    }

    public int getEinsatzMonateGeladen() {
        final int defaultValue = mContext.getResources().getInteger(R.integer.defaultMonateLaden);
        return getIntegerUserData(KEY_ACCOUNT_EINSATZ_MONATE_GELADEN, defaultValue);
    }

    public void incrementEinsatzMonateLaden(){
        // Reads the loaded-months value, not the to-load value, and stores it plus one as the
        // months to load; with 3 months loaded the next load is set to 4.
        final int laden = getEinsatzMonateGeladen();
        setEinsatzMonateLaden(laden+1);
    }

    /**
     * Setzt die Monate, für die ein EinsatzListSync durchgeführt werden soll.
     */
    public void setEinsatzMonateLaden(int monate) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_EINSATZ_MONATE_LADEN, String.valueOf(monate));
    }

    public void resetEinsatzMonateLaden() {
        // Writing null clears the value, so getEinsatzMonateLaden falls back to the preference
        // value.
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_EINSATZ_MONATE_LADEN, null);
    }

    /**
     * Setzt EinsatzMonateLadenPrefs (d. h. den Wert der in den Einstellungen spezifiziert wurde).
     */
    public void setEinsatzMonateLadenPrefs(int monate) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_EINSATZ_MONATE_LADEN_PREFS, String.valueOf(monate));
    }

    public int getEinsatzMonateLadenPrefs(){
        // The fallback comes from UserPrefs for the same account, so the chain is: stored prefs
        // value, then UserPrefs.getMonateLaden().
        final int defaultValue = UserPrefs.getNewInstance(mContext, getAccount()).getMonateLaden();
        return getIntegerUserData(KEY_ACCOUNT_EINSATZ_MONATE_LADEN_PREFS, defaultValue);
    }

    /**
     * Gibt die Anzahl der Monate zurück, die der nächste EinsatzLisSync laden soll
     *
     * @return Wenn im AccountManager kein EinsatzMonateLaden-Value gefunden wird, wird
     * der Wert von <code>getEinsatzMonateLadenPrefs</code> zurückgegeben.
     * @see #getEinsatzMonateLadenPrefs()
     */
    public int getEinsatzMonateLaden() {
        // Two-level fallback: the stored to-load value, else getEinsatzMonateLadenPrefs, which
        // itself falls back to UserPrefs.
        final int defaultValue = getEinsatzMonateLadenPrefs();
        return getIntegerUserData(KEY_ACCOUNT_EINSATZ_MONATE_LADEN, defaultValue);
    }

    /**
     * Gibt die Anzahl der Monate zurück, die der nächste EinsatzLisSync laden soll, und setzt den Wert zurück.
     *
     * @see #getEinsatzMonateLaden()
     * @see #getEinsatzMonateLadenPrefs()
     */
    public int getAndResetEinsatzMonateLaden() {
        final int monate = getEinsatzMonateLaden();
        // Clearing after reading makes the stored value apply to one load only; a stored 5 is
        // returned once, and later calls return the prefs value again.
        resetEinsatzMonateLaden();
        return monate;
    }

    /**
     * Hilfsmethod zum Auslesen und ggf. Konvertieren von UserSettings aus dem AccountManager als String-Keys.
     */
    private int getIntegerUserData(String key, int defaultValue) {
        // Shared parser for all int-valued keys: a missing key returns the default silently, while
        // a stored non-numeric string is logged and also yields the default, e.g. "12" gives 12
        // and "abc" gives the default.
        String numStr = getAccountManager().getUserData(getAccount(), key);
        int result = defaultValue;
        if (numStr != null) {
            try {
                result = Integer.parseInt(numStr);
            } catch (Exception e) {
                Log.e(LOG_TAG, "##### Could not convert String to Integer: " + numStr + "  #####", e);
            }
        }
        return result;
    }

    /**
     * Legt fest, ob die externe Liste angezeigt werden soll
     */
    public void setShowExternList(boolean showExtList) {
        // Stored as "t"/"f"; isShowExternList treats anything other than "t", including a missing
        // key, as false.
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_SHOW_EXTERN_LIST, showExtList ? VALUE_TRUE : VALUE_FALSE);
    }

    /**
     * Gibt zurück ob die externe Liste angezeigt werden soll.
     *
     * @return false, wenn der Wert nicht gesetzt ist.
     */
    public boolean isShowExternList() {
        final String showExt = getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_SHOW_EXTERN_LIST);
        return showExt != null && showExt.equals(VALUE_TRUE);
    }

    /**
     * Die Bezeichnung für die Sanis.
     */
    public void setBezeichnungSanis(String bezSanis) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_BEZ_SANIS, bezSanis);
    }

    /**
     * Gibt die Bezeichnung der Sanis zurück oder die Standardbezeichnung, falls keine gesetzt ist.
     */
    public String getBezeichnungSanis() {
        String bezSanis = getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_BEZ_SANIS);
        // Both a missing and an empty stored value fall back to the default_bez_sanis string
        // resource.
        if (bezSanis == null) {
            bezSanis = mContext.getString(R.string.default_bez_sanis);
        } else if (bezSanis.isEmpty()) {
            bezSanis = mContext.getString(R.string.default_bez_sanis);
        }
        return bezSanis;
    }

    public void setBenennungMitarbeiter(BenennungMitarbeiter benennungMitarbeiter) {
        // Stored as the JSON string produced by BenennungMitarbeiter; getBenennungMitarbeiter
        // parses it back with fromJsonString.
        String benJson = benennungMitarbeiter.toJsonString();
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_BEN_MITARBEITER, benJson);
    }

    public BenennungMitarbeiter getBenennungMitarbeiter() {
        String benJson = getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_BEN_MITARBEITER);
        BenennungMitarbeiter mitarbeiter;
        // A missing or empty value gives BenennungMitarbeiter.getDefault(), while a non-empty
        // value that fails to parse throws IllegalStateException instead of using the default.
        if (benJson == null || benJson.isEmpty()) {
            mitarbeiter = BenennungMitarbeiter.getDefault();
        } else {
            try {
                mitarbeiter = BenennungMitarbeiter.fromJsonString(benJson);
            } catch (ParseException e) {
                throw new IllegalStateException("Cannot parse Benennung Mitarbeiter json String");
            }
        }
        return mitarbeiter;
    }

    /**
     * ICal url setzen.
     */
    public void setIcalURL(String icalurl) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_ICALURL, icalurl);
    }

    public String getIcalURL() {
        return getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_ICALURL);
    }

    /**
     * Der Readonlymodus für Benutzer mit reinen Leserechten.
     */
    public void setReadonlymodus(boolean readonlymodus) {
        // Uses "true"/"false" rather than the "t"/"f" constants; getReadonlymodus compares against
        // "true", so both must change together.
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_READONLYMODUS, readonlymodus ? "true" : "false");
    }

    public boolean getReadonlymodus() {
        // Calling equals on the literal keeps a missing value from throwing and makes it read as
        // false.
        return "true".equals(getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_READONLYMODUS));
    }

    /**
     * Speichert die Bit-Maske der eigenen Gruppen
     */
    public void setMyGroups(int bitmask) {
        // The int bitmask is stored in decimal; getMyGroups parses it with getIntegerUserData.
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_MY_GROUPS, String.valueOf(bitmask));
    }

    /**
     * @return Bit-Maske der eigenen Gruppen
     */
    public int getMyGroups() {
        // Without a stored or parsable value the defaultMyGroup resource integer is used as the
        // group bitmask.
        final int defaultValue = mContext.getResources().getInteger(R.integer.defaultMyGroup);
        return getIntegerUserData(KEY_ACCOUNT_MY_GROUPS, defaultValue);
    }

    /**
     * Speichert die Bit-Maske der Berechtigungen
     */
    public void setPerms(int bitmask) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_PERMS, String.valueOf(bitmask));
    }

    /**
     * @return Bit-Maske der Berechtigungen
     */
    public int getPerms() {
        // Without a stored or parsable value the defaultPerms resource integer is used as the
        // permission bitmask.
        final int defaultValue = mContext.getResources().getInteger(R.integer.defaultPerms);
        return getIntegerUserData(KEY_ACCOUNT_PERMS, defaultValue);
    }

    public void setPro(boolean pro) {
        // Pro is encoded as "1"/"0", and isPro accepts only "1".
        final String proValue = pro ? "1" : "0";
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_PRO, proValue);
    }

    public boolean isPro() {
        final String proString = getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_PRO);
        return proString != null && proString.equals("1");
    }

    public void setBezeichnung(String bezeichnung) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_BEZEICHNUNG, bezeichnung);
    }

    public String getBezeichnung() {
        return getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_BEZEICHNUNG);
    }

    public void setServerName(String srv_name) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_SERVER, srv_name);
    }

    public boolean isNoTimeButtonAllowed() {
        final String showNoTime = getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_SHOW_NO_TIME_BUTTON);
        // The flag is written directly in setLoginUserData, not through a setter of this class;
        // only "t" means allowed.
        return showNoTime != null && showNoTime.equals(VALUE_TRUE);
    }

    public void setSyncError(boolean syncError) {
        getAccountManager().setUserData(getAccount(), KEY_SYNC_ERROR, syncError ? VALUE_TRUE : VALUE_FALSE);
    }

    public boolean isSyncError() {
        final String syncError = getAccountManager().getUserData(getAccount(), KEY_SYNC_ERROR);
        return syncError != null && syncError.equals(VALUE_TRUE);
    }

    public String getServerName() {
        return getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_SERVER);
    }

    public void setSessionName(String name) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_SESSION_NAME, name);
    }

    public String getSessionName() {
        String sessName = getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_SESSION_NAME);
        // When no session name was stored at login, the literal "sids" is returned as the fallback
        // name.
        if (sessName == null) {
            Log.i(LOG_TAG, "Session Name wurde nicht im AccMan gefunden!");
            sessName = "sids"; //TODO: Konstante
        }
        return sessName;
    }

    public void setName(String name) {
        getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_NAME, name);
    }

    public String getName() {
        return getAccountManager().getUserData(getAccount(), KEY_ACCOUNT_NAME);
    }

    /**
     * Speichert Daten für die weiteren OldApi-Zugriffe.
     */
    public void setMobileAppUserData(MobileAppConnectModel model) {
        // Copies the read URL, write URL and connection timeout from the connect response into the
        // account.
        this.setUrlRead(model.getUrlRead());
        this.setUrlWrite(model.getUrlWrite());
        this.setConnectionTimeout(model.getConnectionTimeout());
    }

    /**
     * Speichert den Account-Credendtials und Login-Daten, die beim Login
     * geliefert werden.
     */
    public void setLoginUserData(LoginModel model) {
        this.setSessionName(model.getSessionName());
        // A fresh login clears any earlier sync error flag before the remaining fields are copied.
        this.setSyncError(false);
        // The session id is stored as the account's auth token rather than as plain user data.
        getAccountManager().setAuthToken(getAccount(), model.getSession_id());

        // Most fields are copied only when the model carries them, so values missing from the
        // response keep their previously stored values.
        if (model.getBezeichnung() != null)
            this.setBezeichnung(model.getBezeichnung());
        if (model.getMy_name() != null)
            this.setName(model.getMy_name());
        if (model.getServer() != null)
            this.setServerName(model.getServer());
        if (model.getUser_id() != null)
            this.setUserId(model.getUser_id());

        if (model.getBezeichnung() != null)
            this.setBezeichnung(model.getBezeichnung());

        // Booleans with an isXValueSet check are written only when the server sent them; otherwise
        // the old stored flag stays.
        if (model.isProValueSet())
            this.setPro(model.isPro());
        
        // Int fields use LoginModel.INVALID_INTEGER_VALUE as "not sent", so the stored bitmask is
        // kept when the sentinel is present.
        if (model.getPermZahl() != LoginModel.INVALID_INTEGER_VALUE)
            this.setPerms(model.getPermZahl());
        if (model.getGroup() != LoginModel.INVALID_INTEGER_VALUE)
            this.setMyGroups(model.getGroup());
        if (model.getBezSanis() != null)
            this.setBezeichnungSanis(model.getBezSanis());
        if (model.getBenennungMitarbeiter() != null)
            this.setBenennungMitarbeiter(model.getBenennungMitarbeiter());
        if (model.getiCalURL() != null)
            this.setIcalURL(model.getiCalURL());
        // Readonly mode has no presence check and is written on every login.
        this.setReadonlymodus(model.getReadonlymodus());

        if (model.isShowExtListValueSet())
            this.setShowExternList(model.isShowExternList());

        // This flag is encoded as "t"/"f" like the other flags read by the is... getters.
        if (model.isShowNoTimeButtonValueSet()) {
            final String showNoTime = model.isShowNoTimeButton() ? VALUE_TRUE : VALUE_FALSE;
            getAccountManager().setUserData(getAccount(), KEY_ACCOUNT_SHOW_NO_TIME_BUTTON, showNoTime);
        }
        // A changed hash also resets the contact sync timestamp inside
        // updateGrundeinstellungenHash, forcing a full contact sync afterwards.
        if(model.getGrundeinstellungenHash() != null) {
            this.updateGrundeinstellungenHash(model.getGrundeinstellungenHash());
        }
        // Passes the presence check here, then setEinsatzMonateMax applies its own check against
        // INVALID_EINSATZ_MONATE_MAX.
        if (model.getEinsatzMonateMax() != LoginModel.INVALID_INTEGER_VALUE) {
            this.setEinsatzMonateMax(model.getEinsatzMonateMax());
        }

        final List<QualifikationListe> qualiLists = model.getQualiListen();
        // Each list's name is stored under its list position; a later list with the same position
        // overwrites the earlier one.
        if ( qualiLists != null ) {
            for (QualifikationListe qualiList : qualiLists) {
                this.setQualiListBezeichnung(qualiList.getBezeichnung(), qualiList.getListenPosition());
            }
        }
    }

    public Account getAccount(){
       // An explicitly given account wins; the shared instance from get(Context) always defers to
       // the account manager's getAccount().
       return mAccount !=  null ? mAccount : getAccountManager().getAccount();
    }
    private HiOrgAccountManager getAccountManager() {
        // Looked up again on each call from the stored Context instead of being cached in a field.
        return HiOrgAccountManager.get(mContext);
    }

    /**
     * Löscht sämtliche SQLite-Sync-Daten des Accounts
     */
    public void clearUserData() {
        // User id and account are read before the Runnable is built, and the Runnable's deletes
        // are bound to this user id.
        final String user_id = this.getUserId();
        final Account account = this.getAccount();
        Thread deleteThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                Log.i(LOG_TAG, String.format("### Clearing UserData for Account %s mit UserID %s ###", account.name, user_id));

                // Each of the six DAOs below is used to run raw SQL on its own table, and every
                // statement filters on ref_user_id so only this user's rows are removed.
                HiOrgOrmDbHelper dbHelper = new HiOrgOrmDbHelper(mContext);
                Dao<EinsatzModel, Long> einsatzDao = dbHelper.createEinsatzModelDAO();
                Dao<EinsatzDetailModel, Long> einsatzDetailDao = dbHelper.createEinsatzDetailModelDAO();
                Dao<ContactModel, Long> contactDao = dbHelper.createContactModelDAO();
                Dao<GroupMapModel, Long> groupDao = dbHelper.createGroupMapModelDAO();
                Dao<KatMapModel, Long> katDao = dbHelper.createKatMapModelDAO();
                Dao<QualifikationenModel, Long> qualDao = dbHelper.createQualifikationenModelDAO();

                // The statements share one try block, so an SQLException in one stops the
                // following deletes; the error is logged and not rethrown to the caller.
                try {
                    sqlExecuteRaw(einsatzDao, "DELETE FROM hiorg__einsatz WHERE ref_user_id=?", user_id);
                    sqlExecuteRaw(einsatzDetailDao, "DELETE FROM hiorg__einsatz_detail WHERE ref_user_id=?", user_id);
                    sqlExecuteRaw(contactDao, "DELETE FROM hiorg__contacts WHERE ref_user_id=?", user_id);
                    sqlExecuteRaw(qualDao, "DELETE FROM hiorg__qualifikationen WHERE ref_user_id=?", user_id);
                    sqlExecuteRaw(groupDao, "DELETE FROM hiorg__group WHERE ref_user_id=?", user_id);
                    sqlExecuteRaw(katDao, "DELETE FROM hiorg__kat WHERE ref_user_id=?", user_id);

                    Log.i(LOG_TAG, String.format("### Clearing UserData for Account %s finished ###", account.name));
                } catch (SQLException e) {
                    Log.e(LOG_TAG, "SQLException - Clearing UserData for Account "+account.name, e);
                }
                // Sits outside the try block, so the helper is closed whether the deletes finish
                // or an SQLException is caught.
                dbHelper.close();
            }
        });


        // run() is called directly, so the Runnable executes on the calling thread and the deletes
        // have finished when clearUserData returns.
        deleteThread.run();
    }


    /**
     * Führt ein Raw-SQL-Statement mit den angegebenen Parametern über die DAO aus.
     * Die Parameter werden in der angegebenen Reihenfolge an die Platzhalter gebunden.
     *
     * @param dao       konkrete DAO, über die das Statement ausgeführt wird
     * @param sql       rawSql Statement
     * @param strings   Parameter des Statements, der erste ist die User-Id
     * @throws java.sql.SQLException
     */
    private void sqlExecuteRaw(Dao<?, ?> dao, String sql, String... strings) throws SQLException{
        // Logs the statement, the first parameter as the user id and all parameters joined by ",
        // "; strings[0] requires at least one parameter.
        Log.i(LOG_TAG, "Execute SQL-Raw: " +  sql);
        Log.i(LOG_TAG, "USER_ID: " +  strings[0]);
        Log.i(LOG_TAG, "Params for SQL-Raw: " + DataTools.concatAll(", ", strings));
        // The parameters are bound to the ? placeholders in order, and any SQLException from the
        // DAO is passed on to the caller.
        dao.executeRaw(sql, strings);
    }
}

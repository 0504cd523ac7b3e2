package com.sellatix.mobile.server;

import android.accounts.Account;
import android.content.Context;
import android.os.Build;

import com.sellatix.mobile.DEBUG;
import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthType;
import com.sellatix.mobile.auth.UserData;
import com.sellatix.mobile.exceptions.CouldNotCalculateException;
import com.sellatix.mobile.exceptions.NoSuchAccountException;
import com.sellatix.mobile.storage.SettingsDataSource;
import com.sellatix.mobile.tools.StorageUtils;
import com.sellatix.mobile.util.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Superklasse für alle Klassen, die für Feedback zuständig sind, welches an den App-Betreuer geschickt wird (Analog zu
 * 'ProblemMeldenActivity').
 */
public class Appfeedback {

    /**
     * These names are the keys the receiving side sees, in the feedback request and in the ACRA
     * custom data. Renaming one changes what arrives there.
     */
    private static final String
            PARAM_NAME_OV = "ov",
            PARAM_NAME_USERID = "userid",
            PARAM_NAME_LOG_TAG = "context",
            PARAM_NAME_SDK = "sdkversion",
            PARAM_NAME_MODEL = "device",
            PARAM_NAME_KERNEL_VERSION = "os",
            PARAM_NAME_AVAILABLE_STORAGE = "free",
            PARAM_NAME_DEBUG_MODE = "mode",
            PARAM_NAME_VERSION = "version";

    private boolean mUserAvailable;
    private String mUser_id, mUserFullName, mBezeichnung, mAccount;
    private String mLogTag;
    private int mSDK;
    private String mModel, mKernelVersion, mAppVersion;
    private final Context mContext;
    private final SettingsDataSource mSettings;

    /**
     * Erzeugt ein neues Objekt. Nach dieser Erzeugung werden die in <i>getParams()</i> erhaltenen Parameter beim
     * entsprechenden Objekt gefüllt.
     *
     * @param context aktueller Kontext
     * @param LOG_TAG der entsprechende Log-Tag zur Klasse, welche die Feedbackfunktionalität nutzt
     */
    public Appfeedback(Context context, String LOG_TAG) {
        mContext = context;
        mLogTag = LOG_TAG;
        // This must be assigned before initDeviceData(), because that method reads the app version
        // from the settings.
        mSettings = new SettingsDataSource(mContext);

        // Both init steps run inside the super constructor, before any subclass field is assigned.
        // They must therefore not depend on subclass state.
        initDeviceData();
        initUserData();
    }

    public boolean isUserAvailable() {
        return mUserAvailable;
    }

    public void setUserAvailable(boolean userAvailable) {
        mUserAvailable = userAvailable;
    }

    public String getLogTag() {
        return mLogTag;
    }

    public void setLogTag(String mLogTag) {
        this.mLogTag = mLogTag;
    }

    public int getSDK() {
        return mSDK;
    }

    public void setSDK(int mSDK) {
        this.mSDK = mSDK;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String mModel) {
        this.mModel = mModel;
    }

    public String getKernelVersion() {
        return mKernelVersion;
    }

    public void setKernelVersion(String mKernelVersion) {
        this.mKernelVersion = mKernelVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * This is computed anew on every call, so each getParams() reflects the storage at that
     * moment. For example, 1234 becomes "1234MB". If the calculation fails, the fixed fallback
     * text is sent instead of a number.
     */
    public String getAvailableStorage() {
        String availableStorage = "Verfügbarer Speicherplatz konnte nicht berechnet werden.";

        try {
            long storage = StorageUtils.getAvailableSpaceInMb(getContext());
            availableStorage = String.valueOf(storage) + "MB";
        } catch (CouldNotCalculateException ignored) {

        }

        return availableStorage;
    }

    public void setAppVersion(String mAppVersion) {
        this.mAppVersion = mAppVersion;
    }

    public String getUser_id() {
        return mUser_id;
    }

    public void setUser_id(String mUser_id) {
        this.mUser_id = mUser_id;
    }

    public String getUserFullName() {
        return mUserFullName;
    }

    public void setUserFullName(String mUserFullName) {
        this.mUserFullName = mUserFullName;
    }

    public String getBezeichnung() {
        return mBezeichnung;
    }

    public void setBezeichnung(String bezeichnung) {
        mBezeichnung = bezeichnung;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Initialisiert die User-Daten des App-Nutzers: soweit möglich, wird Kontakt mit dem 'AccountManager' aufgenommen,
     * um die Daten über den Nutzer zu erhalten. Ist dies nicht möglich, weil es (noch) keinen Nutzer gibt, so wird
     * der Nutzer als nicht verfügbar markiert.
     */
    private void initUserData() {
        // On NoSuchAccountException the user is marked unavailable, and getParams() then leaves
        // out "userid" and "ov".
        try {
            Account account = HiOrgAccountManager.get(mContext).getAccount();
            UserData userData = UserData.get(mContext);

            mUser_id = userData.getUserId();
            mUserFullName = userData.getName();
            mBezeichnung = userData.getBezeichnung();
            HiOrgAuthType authType = new HiOrgAuthType(account, mContext);
            mAccount = authType.getOrga();
            mUserAvailable = true;

        } catch (NoSuchAccountException e) {
            mUserAvailable = false;
        }
    }

    /**
     * Erhält alle relevanten Gerätedaten, die mit dem Feedback mitgesendet werden sollen.
     */
    private void initDeviceData() {
        mModel = Build.MODEL;
        mSDK = Build.VERSION.SDK_INT;
        // This can be null if the property is not set. It is passed on unchanged as the "os"
        // value.
        mKernelVersion = System.getProperty("os.version");
        mAppVersion = mSettings.getAppVersionName();
    }

    /**
     * Gibt die anzuhängenden Parameter inkl. ihrer Bezeichnung und ihres Wertes zurück.
     * <p/>
     * Ist das <i>isUserAvailable()</i> gesetzt, so werden die Parameter für die Nutzer-ID und den Account hinzugefügt.
     *
     * @return die Liste aller Parameternamen und deren Werte, welche hinzugefügt werden sollen.
     */
    protected List<KeyValuePair> getParams() {
        // Every call builds a new mutable list, so subclasses can append their own entries without
        // affecting later calls.
        List<KeyValuePair> nvps;

        if (isUserAvailable()) {
            // The capacities are only starting sizes. The list grows as the seven common entries
            // and any subclass entries are added.
            nvps = new ArrayList<>(8);
            nvps.add(new KeyValuePair(PARAM_NAME_USERID, getUser_id()));
            nvps.add(new KeyValuePair(PARAM_NAME_OV, getAccount()));
        } else {
            nvps = new ArrayList<>(6);
        }

        nvps.add(new KeyValuePair(PARAM_NAME_KERNEL_VERSION, getKernelVersion()));
        nvps.add(new KeyValuePair(PARAM_NAME_LOG_TAG, getLogTag()));
        nvps.add(new KeyValuePair(PARAM_NAME_MODEL, getModel()));
        nvps.add(new KeyValuePair(PARAM_NAME_SDK, String.valueOf(getSDK())));
        nvps.add(new KeyValuePair(PARAM_NAME_VERSION, getAppVersion()));
        nvps.add(new KeyValuePair(PARAM_NAME_AVAILABLE_STORAGE, getAvailableStorage()));
        nvps.add(new KeyValuePair(PARAM_NAME_DEBUG_MODE, DEBUG.getMode()));

        return nvps;
    }
}

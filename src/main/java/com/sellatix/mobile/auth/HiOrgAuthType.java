/*
 * Carries one user's login data (user and organisation name, MD5 password, optional user id and
 * session token) and turns it into key-value parameter lists for server requests. Login and logout
 * parameters append the token under a session parameter name read from the account's UserData.
 * This happens only once setAuthToken has stored a token and the object was built from an Account.
 * getFirstConnectParams needs no credentials and is static.
 */
package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.sellatix.mobile.DEBUG;
import com.sellatix.mobile.R;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.storage.SettingsDataSource;
import com.sellatix.mobile.util.KeyValuePair;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class HiOrgAuthType implements Serializable {

    public static final String PARAM_ID = "id";

    private static final String LOG_TAG= HiOrgAuthType.class.getName();
    private static final long serialVersionUID = 7524626615208441453L;

    //Konstanten für interne Authentifizierung.
    private static final String PARAM_NAME_VERSION = "ver";
    private static final String PARAM_NAME_OS = "client";
    private static final String PARAM_NAME_USER = "username";
    private static final String PARAM_NAME_ORGA = "ov";
    private static final String PARAM_NAME_PASS = "passmd5";
    private static final String PARAM_ONLY_SESSION = "onlysession";
    private static final String VALUE_ONLY_SESSION_TRUE = "1";
    private static final String PARAM_NAME_HASH = "hash";



    private String authToken = null;

    private final HiOrgUnameType uname;
    private final String pass;
    private final String user_id;

    private Account accountFromAccMan;
    private String mGrundEinstellungenHash =  null;


    /**
     * Only this constructor links the object to a system account and loads the stored settings
     * hash, so only instances built here add a session id to login and logout parameters. The
     * password is taken from the AccountManager as stored, without hashing.
     */
    public HiOrgAuthType(Account account,Context context) {
        UserData userData = UserData.get(context,account);
        uname = new HiOrgUnameType(account.name);
        pass = HiOrgAccountManager.getPassword(context, account);
        user_id = userData.getUserId();
        accountFromAccMan = account;
        setGrundEinstellungenHash(userData.getGrundEinstellungenHash());
    }

    /**
     * @param uname vollständiger Uname (Nutzer und Organisation)
     * @param pass MD5Pass
     */
    public HiOrgAuthType(HiOrgUnameType uname, String pass) {
        this.uname=uname;
        this.pass=pass;
        this.user_id=null;
    }

    public HiOrgAuthType(HiOrgUnameType uname, String pass,String user_id) {
        this.uname = uname;
        this.pass = pass;
        this.user_id = user_id;
    }

    /**
     * Hashes the plain password with string2md5, so pass is null if MD5 is unavailable.
     */
    public HiOrgAuthType(String username, String orga, String pass_klar) {
        this.uname = new HiOrgUnameType(username,orga);
        this.pass = string2md5(pass_klar);
        this.user_id = null;
    }

    public HiOrgUnameType getUname() {
        return uname;
    }

    public String getOrga() {
        return uname.getOrga();
    }

    String getPass() {
        return pass;
    }

    /**
     *
     * @return null, falls keine User-ID bekannt ist
     */
    public String getUserId() {
        return user_id;
    }

    /**
     * Five fixed entries come first, followed by the session-only flag when requested and the
     * settings hash when one was loaded. With onlySession true and no hash the order is ver,
     * client, username, ov, passmd5, onlysession=1, and then the session id if addSessionId adds
     * one.
     */
    List<KeyValuePair> getLoginParams(Context context,boolean onlySession) {
        List<KeyValuePair> params = new ArrayList<>(3);

        params.add(new KeyValuePair(PARAM_NAME_VERSION, context.getString(R.string.server_api_version)));
        params.add(new KeyValuePair(PARAM_NAME_OS, context.getString(R.string.os)));
        params.add(new KeyValuePair(PARAM_NAME_USER, getUname().getUser()));
        params.add(new KeyValuePair(PARAM_NAME_ORGA, getUname().getOrga()));
        params.add(new KeyValuePair(PARAM_NAME_PASS, getPass()));
        if(onlySession) {
            params.add(new KeyValuePair(PARAM_ONLY_SESSION,VALUE_ONLY_SESSION_TRUE));
        }
        if(getGrundEinstellungenHash() != null) {
            params.add(new KeyValuePair(PARAM_NAME_HASH,getGrundEinstellungenHash()));
        }
        return addSessionId(params, context);
    }

    List<KeyValuePair> getLogoutParams(Context context) {
        List<KeyValuePair> params = new ArrayList<>();
        return addSessionId(params, context);
    }

    private List<KeyValuePair> addSessionId(List<KeyValuePair> params, Context context) {
        // Both a token and a linked account are needed, because the session parameter's name is
        // read from that account's UserData.
        if(getAuthToken() != null
            && accountFromAccMan != null
            ) {
            UserData userData = UserData.get(context, accountFromAccMan);
            String paramSessID = userData.getSessionName();
            params.add(new KeyValuePair(paramSessID, getAuthToken()));
        }
        return params;
    }

    /**
     * Unlike addSessionId, takes the account from the caller and throws NullPointerException when
     * no token is set, so it must follow a successful setAuthToken.
     */
    public List<KeyValuePair> getParams(Context context,Account account){

        UserData userData = UserData.get(context,account);
        List<KeyValuePair> params = new ArrayList<>(2);
        String authToken = getAuthToken();

        if(authToken == null) {
            throw new NullPointerException("AuthToken not set!");
        }

        //pre-condition: Account gesetzt
        String paramSessID = userData.getSessionName();
        params.add(new KeyValuePair(paramSessID, authToken));
        params.add(new KeyValuePair(PARAM_NAME_OS, context.getString(R.string.os)));

        return params;
    }


    static List<KeyValuePair> getFirstConnectParams(Context context,String account){
        SettingsDataSource settings = new SettingsDataSource(context);

        List<KeyValuePair> params = new ArrayList<>(3);
        params.add(new KeyValuePair(PARAM_NAME_ORGA,account));
        // Sends the app version code from SettingsDataSource, whereas login sends the server API
        // version resource under the same ver key.
        params.add(new KeyValuePair(PARAM_NAME_VERSION,String.valueOf(settings.getAppVersionCode())));
        params.add(new KeyValuePair(PARAM_NAME_OS,context.getString(R.string.os)));

        return params;
    }

    /**
     * When the debug switch is on, the input is treated as already hashed and passed through.
     * Otherwise each digest byte becomes two lowercase hex digits: adding 0x100 forces a leading 1
     * that substring(1) drops, so byte 0x0a gives 266, then "10a", then "0a". Returns null if MD5
     * is unavailable; getBytes uses the platform default charset.
     */
    private static String string2md5(String pass) {
        String result = null;
        if(DEBUG.isMD5PasswortInputEnabled()) {
            result = pass;
        }else {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(pass.getBytes());
                byte[] byteData = md.digest();

                //convert the byte to hex format method 1
                StringBuilder sb = new StringBuilder();
                for (byte byteValue : byteData) {
                    sb.append(Integer.toString((byteValue & 0xff) + 0x100, 16).substring(1));
                }
                result = sb.toString();

            } catch (NoSuchAlgorithmException e) {
                Log.e(LOG_TAG, "string2md5 NoSuchAlgorithmException.", e);
            }
        }
        return result;
    }

    //----------------------------------------------------------
    private String getAuthToken() {
        return authToken;
    }

    /**
     * Rejects null and empty tokens, so addSessionId and getParams never send an empty session
     * value.
     */
    public void setAuthToken(String authToken) throws CredentialErrorsException{
        if(authToken == null)
            throw new CredentialErrorsException("kein AuthToken");
        if(authToken.isEmpty())
            throw new CredentialErrorsException("leeres AuthToken");

        this.authToken = authToken;
    }

    /**
     * Clearing the token stops addSessionId from adding the session parameter and makes getParams
     * throw until a new token is set.
     */
    void resetAuthToken() {
        authToken = null;
    }

    private String getGrundEinstellungenHash() {
        return mGrundEinstellungenHash;
    }

    private void setGrundEinstellungenHash(String grundEinstellungenHash) {
        mGrundEinstellungenHash = grundEinstellungenHash;
    }
}

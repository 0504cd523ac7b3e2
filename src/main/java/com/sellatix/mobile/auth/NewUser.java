/*
 * Runs a login synchronously on the calling thread and reports the outcome as a Bundle, with one
 * of the RESULT_ codes stored under KEY_RESULT. ServerAuthenticate supplies the server data, and
 * each exception type maps to its own code. On success the session id and account name are added
 * to the bundle. The system account is then created or updated through HiOrgAccountManager, which
 * stores the password, uses the session id as auth token, and writes UserData. Only a newly
 * created account also gets sync set up.
 */
package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.data.LoginModel;
import com.sellatix.mobile.data.MobileAppConnectModel;
import com.sellatix.mobile.exceptions.CredentialErrorsException;
import com.sellatix.mobile.exceptions.LoginNotAllowedException;
import com.sellatix.mobile.exceptions.NoSuchAccountException;
import com.sellatix.mobile.syncprovider.SyncHelper;

import java.io.IOException;

import org.json.simple.parser.ParseException;

public class NewUser {

    private final String LOG_TAG = NewUser.class.getSimpleName();

    /**
     * Bundle keys that LoginActivity.finishLogin reads back.
     */
    public static final String KEY_RESULT ="KEY_RESULT";
    public static final String KEY_SESSION = "KEY_SESSION";
    public static final String KEY_ACC_NAME = "KEY_ACC_NAME";
    public static final String KEY_LOGIN_NOT_ALLOWED_MSG = "KEY_LOGIN_NOT_ALLOWED_MSG";

    /**
     * RESULT_LOGIN_OK is the only positive code; every failure is negative.
     */
    public static final int RESULT_ERROR = -10;
    public static final int RESULT_NETWORK_ERROR = -3;
    public static final int RESULT_LOGIN_NOT_ALLOWED_ERROR = -2;
    public static final int RESULT_CREDENTIAL_ERROR = -1;
    public static final int RESULT_LOGIN_OK = 1;
    public static final int RESULT_ACCOUNT_ERROR = -4;
    public static final int RESULT_CONTENT_ERROR = -5;


    private final Context mContext;


    public NewUser(Context context) {
        mContext = context;
    }

    public Bundle blockingDoLogin(HiOrgAuthType authType) {

        Log.d(LOG_TAG, "blockingDoLogin() gestartet");

        // Replaced by the server bundle on success. After an exception it holds only the result
        // code, plus the message when login is not allowed.
        Bundle loginResultBundle = new Bundle();
        // IOException and ParseException do not change this, so they surface as RESULT_ERROR.
        int loginResult = RESULT_ERROR;

        try {
            loginResultBundle = ServerAuthenticate.get(mContext).userFirstSignIn(authType);
            loginResult = RESULT_LOGIN_OK;

        } catch (CredentialErrorsException e) {
            Log.e(LOG_TAG, "CredentialErrorsException", e);
            loginResult = RESULT_CREDENTIAL_ERROR;

        } catch (NetworkErrorException e) {
            Log.e(LOG_TAG, "NetworkErrorException", e);
            loginResult = RESULT_NETWORK_ERROR;

        } catch (LoginNotAllowedException e) {
            Log.e(LOG_TAG, "LoginNotAllowedException", e);
            loginResult = RESULT_LOGIN_NOT_ALLOWED_ERROR;
            loginResultBundle.putString(KEY_LOGIN_NOT_ALLOWED_MSG, e.getMessage());

        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException", e);

        } catch (ParseException e) {
            Log.e(LOG_TAG, "ParseException", e);
        }

        if (loginResult == RESULT_LOGIN_OK) {

            // The server bundle must carry the login model under this key; without it the outcome
            // becomes RESULT_CONTENT_ERROR.
            LoginModel loginModel = (LoginModel)loginResultBundle.getSerializable("KEY_LOGIN_MODEL");
            if (loginModel != null) {

                loginResultBundle.putString(KEY_SESSION, loginModel.getSession_id());

                MobileAppConnectModel mobileAppConnectModel = null;
                // The app-connect data is optional. When it is absent, null is stored into
                // UserData.
                if (loginResultBundle.containsKey("KEY_MOBILE_APP_CONNECT")) {
                    mobileAppConnectModel =
                            (MobileAppConnectModel) loginResultBundle.getSerializable("KEY_MOBILE_APP_CONNECT");
                }

                // The same string form of getUname() that addAccount uses to create or look up the
                // system account.
                String accountName = authType.getUname().toString();

                loginResultBundle.putString(KEY_ACC_NAME, accountName);

                // If account setup fails, OK is downgraded to RESULT_ACCOUNT_ERROR even though the
                // session data is already in the bundle.
                if (!addAccount(authType, mobileAppConnectModel, loginModel)) {
                    loginResult = RESULT_ACCOUNT_ERROR;
                }

            } else {
                Log.e(LOG_TAG, "kein LoginModel vorhanden!?");
                loginResult = RESULT_CONTENT_ERROR;
            }
        }

        loginResultBundle.putInt(KEY_RESULT, loginResult);

        return loginResultBundle;
    }

    /**
     * Returns true when the account already existed, or when it was created and its data stored. A
     * failed creation removes the account and returns false. So does a NoSuchAccountException
     * during setup.
     */
    private boolean addAccount(HiOrgAuthType authType, MobileAppConnectModel mobileAppConnectModel, LoginModel loginModel) {

        boolean addedSuccessfully = true;

        String accountName = authType.getUname().toString();
        Account account = HiOrgAccountManager.getNewAccount(accountName);

        // wasAdded first means the account already existed, then is reused for whether
        // addAccountExplicitly succeeded.
        boolean wasAdded = HiOrgAccountManager.accountExists(account, mContext);

        if (wasAdded) {

            Log.i(LOG_TAG, "Account " + accountName + " existiert bereits - aktualisiere diesen!");

            // Account bereits existent, aktualisiere diesen:
            updateAccountData(account, authType, mobileAppConnectModel, loginModel);

        } else {

            // account does not exist yet (in AccountSystem) -- setting necessary data:

            HiOrgAccountManager accMan = HiOrgAccountManager.get(mContext);

            wasAdded = accMan.addAccountExplicitly(account, authType.getPass(), null);

            if (wasAdded) {
                try {
                    Log.i(LOG_TAG, "Erstellter Account existiert: " + account.name);

                    updateAccountData(account, authType, mobileAppConnectModel, loginModel);

                    // Sync is only set up for accounts created here; existing accounts are just
                    // updated.
                    SyncHelper.initSync(account, mContext);

                } catch (NoSuchAccountException e) {
                    Log.e(LOG_TAG, "NoSuchAccountExcp: Account konnte nicht erstellt werden!");
                    addedSuccessfully = false;
                }
            } else {
                Log.e(LOG_TAG, "Account konnte nicht erstellt werden!");
                // Clears any account left from the failed creation before reporting failure.
                accMan.removeAccount(account, null);
                addedSuccessfully = false;
            }
        }
        return addedSuccessfully;
    }

    /**
     * Writes both model objects into UserData, then stores the password and the session id as auth
     * token, and activates the account. loginModel must be non-null, which blockingDoLogin checks
     * before calling.
     */
    private void updateAccountData(Account account, HiOrgAuthType authType, MobileAppConnectModel mobileAppConnectModel, LoginModel loginModel) {

        UserData userData = UserData.get(mContext, account);

        userData.setMobileAppUserData(mobileAppConnectModel);
        userData.setLoginUserData(loginModel);

        // Store at least some data in accountManager

        HiOrgAccountManager accMan = HiOrgAccountManager.get(mContext);

        accMan.setPassword(account, authType.getPass());
        accMan.setAuthToken(account, loginModel.getSession_id());

        accMan.activateAccount(account);

    }

}

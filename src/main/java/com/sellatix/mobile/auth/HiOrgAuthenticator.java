package com.sellatix.mobile.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sellatix.mobile.exceptions.CredentialErrorsException;

/**
 * Authenticator of the account type com.sellatix.mobile: new accounts through LoginActivity, new
 * session tokens by signing in again with the stored password hash.
 */
public class HiOrgAuthenticator extends AbstractAccountAuthenticator {

    private static final String LOG_TAG = HiOrgAuthenticator.class.getName();
    private final Context mContext;

    public HiOrgAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response, null);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        try {
            String sessionId = ServerAuthenticate.get(mContext).userSignIn2GetAuthToken(account);
            return HiOrgAccountManager.getAccountResultBundle(account.name, sessionId);
        } catch (CredentialErrorsException e) {
            // The stored password no longer works: the user has to enter it again.
            return loginIntent(response, account);
        } catch (NetworkErrorException e) {
            throw e;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getAuthToken", e);
            throw new NetworkErrorException(e);
        }
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        boolean allowed = HiOrgAccountManager.get(mContext).isAccountRemovalAllowed(account);
        if (allowed) HiOrgAccountManager.get(mContext).clearUserData(account);
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, allowed);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntent(response, account);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    private Bundle loginIntent(AccountAuthenticatorResponse response, Account account) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (account != null) {
            HiOrgAuthType auth = new HiOrgAuthType(account, mContext);
            intent.putExtra(LoginActivity.EXTRA_UNAME, auth.getUname().getUser());
            intent.putExtra(LoginActivity.EXTRA_ACCOUNT, auth.getOrga());
        }
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }
}

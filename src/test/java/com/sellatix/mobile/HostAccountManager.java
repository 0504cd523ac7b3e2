/*
 * Shadows Robolectric's AccountManager to add the calls to the app's authenticator that a device
 * would make. getAuthToken first checks the cache with peekAuthToken; on a miss it asks the
 * authenticator for a token, caches it with setAuthToken, and lets the shadow's own getAuthToken
 * answer from that cache. removeAccount first asks the authenticator whether removal is allowed
 * and otherwise returns an already finished refusal. Both paths go through
 * askAuthenticator(Request), which registers the account type, grants the permission, binds the
 * service and collects the answer.
 */
package com.sellatix.mobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.auth.HiOrgAuthenticatorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Robolectric leaves out: when the app asks for a token that the
 * AccountManager has not cached, the host binds the app's authenticator service, asks it and
 * caches the token it returns; when an account is to be removed, the host asks the authenticator
 * first.
 */
@Implements(AccountManager.class)
public class HostAccountManager extends ShadowAccountManager {

    /**
     * The shadow's own getAuthToken only answers from the token cache, so this fills the cache
     * first when needed.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // When a token is already cached the authenticator is not asked, so a token stays in use
        // until someone clears it.
        if (peekAuthToken(account, authTokenType) == null) askAuthenticator(account, authTokenType);
        return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    /** Binds the authenticator service on the main thread, as the host does. */
    private static IBinder bindAuthenticator() throws Exception {
        // Setting up the service and binding it are wrapped in a FutureTask so that they can run
        // on the main thread and hand the binder back to any caller thread.
        FutureTask<IBinder> bind = new FutureTask<>(() -> Robolectric.setupService(HiOrgAuthenticatorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // On the main thread the task runs at once, because posting it and then blocking in get
        // would stall the very looper that has to run it, and get would time out.
        if (Looper.myLooper() == Looper.getMainLooper()) bind.run();
        else new Handler(Looper.getMainLooper()).post(bind);
        // Waits at most 20 seconds, and a timeout surfaces as an exception that askAuthenticator
        // wraps.
        return bind.get(20, TimeUnit.SECONDS);
    }

    /** Asks the authenticator whether the account may go, as the host does, and removes it only then. */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> removeAccount(Account account, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // A null answer (the authenticator reported an error) counts as a refusal, the same as an
        // explicit false.
        Bundle allowed = askAuthenticator((authenticator, response) -> authenticator.getAccountRemovalAllowed(response, account));
        if (allowed != null && allowed.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
            return super.removeAccount(account, activity, callback, handler);
        }
        // A refusal never reaches the shadow, so the account stays, and the caller gets a finished
        // future whose result holds KEY_BOOLEAN_RESULT false.
        final Bundle refused = new Bundle();
        refused.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public Bundle getResult() {
                return refused;
            }

            @Override
            public Bundle getResult(long timeout, TimeUnit unit) {
                return refused;
            }
        };
        // The callback runs at once on the calling thread, and the handler is ignored.
        if (callback != null) callback.run(future);
        return future;
    }

    /**
     * One call on the authenticator, together with the response object that receives its answer.
     */
    private interface Request {
        void send(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws Exception;
    }

    private void askAuthenticator(Account account, String authTokenType) {
        Bundle result = askAuthenticator((authenticator, response) ->
                authenticator.getAuthToken(response, account, authTokenType, new Bundle()));
        // Only a non-null token is cached; otherwise the cache stays empty, and the shadow's
        // getAuthToken answers without a token.
        if (result != null && result.getString(AccountManager.KEY_AUTHTOKEN) != null) {
            setAuthToken(account, authTokenType, result.getString(AccountManager.KEY_AUTHTOKEN));
        }
    }

    /** The authenticator's answer to one request, or null where it answered with an error. */
    private Bundle askAuthenticator(Request request) {
        // Makes the app's account type known to the shadow before the authenticator is asked
        // anything.
        addAuthenticator(HiOrgAccountManager.ACCOUNT_TYPE);
        // Lets a permission check on the authenticator's side find this process allowed to use the
        // account manager.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // A one-element array, because the anonymous response class can write into it but cannot
        // assign a local variable.
        final Bundle[] result = new Bundle[1];
        try {
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(bindAuthenticator());
            request.send(authenticator, new IAccountAuthenticatorResponse.Stub() {
                @Override
                public void onResult(Bundle value) {
                    result[0] = value;
                }

                @Override
                public void onRequestContinued() {
                }

                // Errors and continuation notices are dropped, so result[0] stays null.
                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Read right after send returns, so only an answer given during that call is seen.
        return result[0];
    }
}

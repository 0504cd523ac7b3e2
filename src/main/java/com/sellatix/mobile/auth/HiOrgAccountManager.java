/*
 * Keeps one process-wide instance that tracks the active account of this app's Android account
 * type and wraps the system AccountManager for it. The active account is the one with the newest
 * last-used timestamp stored in the account's user data. activateAccount sets that timestamp, logs
 * out the previous account on a background thread and notifies registered observers. Removal first
 * marks the current account as released, then lets the system remove it asynchronously; the
 * callback informs observers and falls back to the next most recently used account. The token
 * helpers wait on AccountManager futures, so they must run off the main thread.
 */
package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.exceptions.NoSuchAccountException;
import com.sellatix.mobile.tools.AndroidTools;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class HiOrgAccountManager {
    private static final String LOG_TAG = HiOrgAccountManager.class.getName();

    /**
     * User-data key for each account's last activation time, written as a decimal millisecond
     * string by setLastUsedTime and read by getLastUsedTime to pick the active account.
     */
    public static final String KEY_LAST_USED_TIME = "KEY_LAST_USER_TIME";

    /**
     * Eindeutiger Account-Typ für accounts, die sich über diese App angemeldet haben.
     */
    public static final String ACCOUNT_TYPE = "com.sellatix.mobile";
    /** AuthToken-Typ, mit welchem eingeloggt wird (zzt einziger...) */
    private static final String AUTH_TOKEN_TYPE = "com.sellatix.mobile.readwrite";

    public final static String DEMO_ORGA = "xxx";
    public final static String DEMO_USERNAME = "admin";
    public final static String DEMO_PASSWORD = "admin";

    /**
     * Single shared instance, replaced by get whenever the stored context no longer matches; a
     * replacement starts with no observers, no attached activity and a freshly chosen account.
     */
    private static HiOrgAccountManager INSTANCE = null;

    private Context mContext;
    /**
     * Used by addAccountInteractive and by the API 22+ removal path to launch authenticator
     * screens; set through attachActivity and cleared by detachActivity.
     */
    private Activity mActivity;
    /**
     * Null until an account is activated, and set back to null when the current account is removed
     * and no other account remains.
     */
    private Account mAccount = null;
    //wird gesetzt, wenn der zuletzt verwendete Account zum Entfernen freigegeben wurde
    private boolean mAccountReleased = false;

    /**
     * Requires a non-null context and immediately activates the most recently used account, which
     * also stamps its last-used time and resets the release flag.
     */
    private HiOrgAccountManager(Context context) {
        Log.d(LOG_TAG, "Neuen HiOrgAccountManager erzeugt (Singleton)");
        if (context == null)
            throw new IllegalStateException("HiOrgAccountManager ohne gültigen Context angefordert");
        mContext = context;
        activateRecentlyUsedAccount();
    }

    /**
     * Builds a new instance only when none exists, when the stored context is null, or when the
     * context from AndroidTools.getApplicationContext differs from the stored one; otherwise the
     * existing instance, with its observers and active account, is returned.
     */
    public static HiOrgAccountManager get(Context context) {
        if (context == null) {
            throw new IllegalStateException("HiOrgAccountManager ohne gültigen Context angefordert");
        }
        Context applicationContext = AndroidTools.getApplicationContext(context);

        if (INSTANCE == null) {
            INSTANCE = new HiOrgAccountManager(applicationContext);
        } else if (INSTANCE.mContext == null) {
            INSTANCE = new HiOrgAccountManager(applicationContext);
        } else if (!applicationContext.equals(INSTANCE.mContext)) {
            INSTANCE = new HiOrgAccountManager(applicationContext);
        }
        return INSTANCE;
    }

    /**
     * @return den aktuellen Account
     * @throws NoSuchAccountException, wenn kein Account aktiviert werden kann
     */
    public Account getAccount() throws NoSuchAccountException {
        // Retries activation lazily, so an account added since construction is picked up; throws
        // when the system holds no account of this type.
        if (mAccount == null)
            activateRecentlyUsedAccount();
        if (mAccount == null)
            throw new NoSuchAccountException("null");
        return mAccount;
    }

    private void activateRecentlyUsedAccount() {
        Account last = getRecentlyUsedAccount();
        if (last != null)
            activateAccount(last);
    }

    private Account getRecentlyUsedAccount() {
        Account accInUse = null;
        // Starting below zero lets an account with no stored timestamp (read as 0) still win, so
        // some account is chosen whenever one exists. Because the comparison is strict, ties keep
        // the earlier account: for times 0, 500, 500 the second account is chosen.
        long maxLastUsedTime = -1L;
        for (Account account : getAccounts(mContext)) {
            long curTime = getLastUsedTime(account);
            if (curTime > maxLastUsedTime) {
                accInUse = account;
                maxLastUsedTime = curTime;
            }
        }
        return accInUse;
    }

    public void activateAccount(@NonNull Account newAccount) {
        Log.i(LOG_TAG, "Aktiviere Account: " + newAccount);
        Account oldAccount = mAccount;

        // Names are compared exactly, so reactivating the same account does not trigger a server
        // logout.
        if (oldAccount != null && !newAccount.name.equals(oldAccount.name)) {
            callLogoutAPI(oldAccount);
        }

        mAccount = newAccount;
        // Persisting the timestamp makes this account win getRecentlyUsedAccount after a restart
        // or after another account is removed.
        setLastUsedTime(newAccount, System.currentTimeMillis());
        // Activation clears any earlier release, so a removal must call releaseAccount again after
        // a switch.
        releaseReset();

        // Observers are called on the calling thread in the order they were added; oldAccount is
        // null on the first activation.
        for (IAccountObserver o : mAccountObservers) {
            o.onAccountChanged(oldAccount, newAccount);
            Log.d(LOG_TAG, "Observers notified.");
        }

    }

    /**
     * Ruft das Logout-API für den bisherigen Account in einem eigenen Thread auf.
     */
    private void callLogoutAPI(@NonNull final Account account) {
        final ServerAuthenticate authenticate = ServerAuthenticate.get(mContext);
        // A separate thread is needed because blockingGetAuthToken waits on AccountManager
        // futures. Any failure, including a missing token, is only logged and does not undo the
        // switch that already happened.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    authenticate.userLogout(account,blockingGetAuthToken(account, false));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not log out user after account change");
                }
            }
        }).start();
    }

    /**
     * Returns the first system account whose name matches ignoring case (see isSameAccountName).
     * NoSuchAccountException must be unchecked, since this method declares no throws clause.
     */
    public static Account getAccountByName(String name, Context context) {
        Account result = null;

        for (Account acc : getAccounts(context))
            if (isSameAccountName(acc.name, name))
                return acc;
        // Reached only when no account matched, so result is still null and the exception is
        // always thrown here.
        if (result == null) throw new NoSuchAccountException(name);
        return result;
    }

    /**
     * Null equals only null; otherwise both names are upper-cased with the German locale before
     * comparing, so "abc@x" and "ABC@X" count as the same account.
     */
    public static boolean isSameAccountName(String lhs, String rhs) {

        return (lhs == null ?
            rhs == null :
            rhs == null ?
                false :
                lhs.toUpperCase(Locale.GERMAN).equals(rhs.toUpperCase(Locale.GERMAN)));
    }

    /**
     * Starts the system add-account flow for this type; the callback runs on the given handler, or
     * on the main thread when handler is null. It activates the new account only if its name
     * passes HiOrgUnameType.syntaxOK and can be found again by name; errors and cancellations are
     * only logged and leave the active account unchanged.
     */
    public AccountManagerFuture<Bundle> addAccountInteractive(Handler handler) {
        return getAccountManager().addAccount(getAccountType(), getAuthTokenType(), null, null, mActivity, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                    Log.d(LOG_TAG, "addAccount Callback called.");
                    try {
                        // Inside the callback the future has completed, so getResult returns
                        // without waiting; the name comes from the standard KEY_ACCOUNT_NAME
                        // entry.
                        String accountName = (String) accountManagerFuture.getResult().get(AccountManager.KEY_ACCOUNT_NAME);
                        if (new HiOrgUnameType(accountName).syntaxOK()) {
                            try {
                                Account newAccount = getAccountByName(accountName, mContext);
                                activateAccount(newAccount);
                            } catch (NoSuchAccountException e) {
                                Log.e(LOG_TAG, "Adding Account didn't work...", e);
                            }
                        } else {
                            Log.e(LOG_TAG, "Adding Account: wrong syntax - " + accountName);
                        }
                    } catch (OperationCanceledException e) {
                        Log.e(LOG_TAG, "Adding Account OperationCanceled.", e);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Adding Account IOException.", e);
                    } catch (AuthenticatorException e) {
                        Log.e(LOG_TAG, "Adding Account AuthenticatorException.", e);
                    }

                }
            }, handler);

    }


    /**
     * Löscht den übergebenen Account.
     */
    public void removeAccount(final Account account, Handler handler) {
        // Setting the release flag before the system call lets isAccountRemovalAllowed return true
        // for the current account while the removal is in progress.
        releaseAccount();
        // Takes a snapshot of the active account so the callback can tell whether the removed
        // account was the current one; throws if no account exists.
        final Account currentAccount = getAccount();

        // API 22 added the removeAccount variant that takes an Activity and reports a Bundle;
        // older versions use the variant with a Boolean future.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            removeAccountApi22(account,currentAccount,handler);
        }else{
            removeAccountOldApi(account, currentAccount, handler);
        }

        // Logged right after the request is queued; the outcome is only known in onAccountRemoved.
        Log.i(LOG_TAG, "Account: " + account.name + " wird entfernt...");
    }

    /**
     * Called from both removal callbacks. Observers learn the outcome and whether any account
     * remains before a replacement is activated, so they see the state right after removal.
     */
    private void onAccountRemoved(boolean success, Account account,Account currentAccount) {
        boolean currentAccountRemoved = currentAccount != null && currentAccount.equals(account);


        for (IAccountObserver o : mAccountObservers) {
            o.onAccountRemoved(account, success, currentAccountRemoved,anyUserAvailable());
        }


        // After a failed removal, or removal of a different account, the active account stays as
        // it is. Otherwise the next most recent remaining account is activated: observers are
        // notified again with the removed account as old value, and a logout is started for it.
        // When no account remains, mAccount becomes null.
        if (currentAccountRemoved && success) {
            Account activateNext = getRecentlyUsedAccount();
            if (activateNext != null) {
                activateAccount(activateNext);
            } else
                mAccount = null;
        }
    }

    @TargetApi(22)
    private void removeAccountApi22(final Account account, final Account currentAccount, final Handler handler) {
        getAccountManager().removeAccount(account, mActivity, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
                // Stays false on cancellation, authenticator errors and I/O errors, so observers
                // see a failed removal rather than an exception.
                boolean success = false;
                try {
                    success = accountManagerFuture.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                } catch (OperationCanceledException e) {
                    Log.e(LOG_TAG, "OperationCanceledException", e);
                } catch (AuthenticatorException e) {
                    Log.e(LOG_TAG, "AuthenticatorException", e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException", e);
                }
                onAccountRemoved(success, account, currentAccount);
            }
        }, handler);
    }

    @TargetApi(11)
    private void removeAccountOldApi(final Account account, final Account currentAccount, Handler handler) {
        getAccountManager().removeAccount(account, new AccountManagerCallback<Boolean>() {
            @Override
            public void run(AccountManagerFuture<Boolean> accountManagerFuture) {
                boolean success = false;
                try {
                    success = accountManagerFuture.getResult();
                } catch (OperationCanceledException e) {
                    Log.e(LOG_TAG, "OperationCanceledException", e);
                } catch (AuthenticatorException e) {
                    Log.e(LOG_TAG, "AuthenticatorException", e);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "IOException", e);
                }
                onAccountRemoved(success, account, currentAccount);
            }
        }, handler);
    }

    private static String getAccountType() {
        return ACCOUNT_TYPE;
    }

    private static String getAuthTokenType() {
        return AUTH_TOKEN_TYPE;
    }

    /**
     * Liefert alle im System hinterlegten HiOrg-Accounts.
     *
     * @param context Applicationcontext
     */
    public static Account[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(getAccountType());
    }

    /**
     * @param context Applicaiton context
     * @return all existing HiOrg accounts, ordered by HiOrgUnameType#compareTo.
     */
    public static List<Account> getAccountsOrdered(Context context) {
        // Copied into a LinkedList so callers get a list they can change; Collections.sort is
        // stable, so accounts that compare equal keep the system order.
        List<Account> accounts = new LinkedList<>(Arrays.asList(getAccounts(context)));
        Collections.sort(accounts,new Comparator<Account>() {
            @Override
            public int compare(Account lhs, Account rhs) {
                return HiOrgUnameType.compareTo(lhs,rhs);
            }
        });

        return accounts;
    }

    /**
     * Builds an Account object of this app's type without registering it with the system.
     */
    public static Account getNewAccount(String name) {
        return new Account(name, getAccountType());
    }

    //--------Observers und Observable-------------------

    private List<IAccountObserver> mAccountObservers = new LinkedList<>();

    /**
     * Duplicates are not filtered, so an observer added twice is notified twice;
     * removeAccountObserver removes one occurrence at a time.
     */
    public void addAccountObserver(IAccountObserver o) {
        Log.d(LOG_TAG, "IAccountObserver added.");
        mAccountObservers.add(o);
    }

    public boolean isActivityAttached() {
        return mActivity != null;
    }

    /**
     * Only one activity can be attached at a time; call detachActivity before attaching another,
     * otherwise this throws IllegalStateException.
     */
    public void attachActivity(Activity activity) {
        if (mActivity != null) {
            throw new IllegalStateException("Activity muss zuerst entfernt werden.");
        }
        mActivity = activity;
    }

    public void detachActivity() {
        mActivity = null;
    }

    public void removeAccountObserver(IAccountObserver o) {
        Log.d(LOG_TAG, "IAccountObserver removed.");
        mAccountObservers.remove(o);
    }


    private void releaseReset() {
        mAccountReleased = false;
    }

    /**
     * Der Account, der zuletzt benutzt wurde, wird freigegeben.
     */
    private void releaseAccount() {
        mAccountReleased = true;
    }

    /**
     * @return ob der zuletzt benutzte Account freigegeben wurde und damit gelöscht werden darf.
     */
    private boolean isAccountReleased() {
        return mAccountReleased;
    }


    /**
     * Any account other than the most recently used one may be removed. The most recently used one
     * may be removed only if it is also the active account and releaseAccount was called after its
     * last activation. Example: with A newest and B older, B returns true, while A returns false
     * until removeAccount sets the flag. Throws when no account exists, or when the most recently
     * used account is not the active one.
     */
    public boolean isAccountRemovalAllowed(Account account) throws IllegalStateException {
        boolean allowed = true;
        Account recentlyUsedAccount = getRecentlyUsedAccount();
        if(recentlyUsedAccount == null) {
            throw new IllegalStateException(String.format("#isAccountRemovalAllowed(%s) wurde aufgerufen, obwohl es keinen" +
                "zuletzt verwendeten Account gibt?!",account));
        }
        else if (account.equals(recentlyUsedAccount)) {
            if (account.equals(getAccount())) {
                allowed = isAccountReleased();
            }
            else
                throw new IllegalStateException("Vorbedingung von #isAccountRemovalAllowed(Account) wurde verletzt.");
        }

        return allowed;

    }

    /**
     * Deletes the per-account data kept outside the AccountManager, meaning both the UserData
     * store and the user preferences of this account.
     */
    protected void clearUserData(Account account) {
        UserData.get(mContext, account).clearUserData();
        UserPrefs.getNewInstance(mContext,account).killUserPrefs();
    }

    //Hilfsmethoden für Kommunikation mit AccountManager


    private AccountManager getAccountManager() {
        return AccountManager.get(mContext);
    }

    /**
     * Static so it can be used without an instance, as HiOrgAuthType does when it loads
     * credentials.
     */
    public static String getPassword(Context context, Account acc) {
        return AccountManager.get(context).getPassword(acc);
    }

    public void setPassword(Account account, String password) {
        getAccountManager().setPassword(account, password);
    }

    public void setAuthToken(Account account, String authToken) {
        getAccountManager().setAuthToken(account, getAuthTokenType(), authToken);
    }

    /**
     * Returns false when the system refuses to add the account, for example when it already
     * exists.
     */
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        return getAccountManager().addAccountExplicitly(account, password, userdata);
    }

    /**
     * Matches by name ignoring case, not by type-and-name equality, and turns the lookup exception
     * into false.
     */
    public static boolean accountExists(Account account,Context context) {
        boolean found = false;
        try {
            getAccountByName(account.name, context);
            found = true;
        } catch (NoSuchAccountException nsae) {
            //nothing...just false
        }
        return found;
    }

    /**
     * Fast Check. Use with care...
     */
    public boolean anyUserAvailable() {
        // Queries the system on every call instead of using mAccount, so it reflects accounts
        // added or removed elsewhere.
        return getAccounts(mContext).length != 0;
    }


    /**
     * Returns the cached token unless invalidateOldToken discarded it; in that case a new token is
     * requested and awaited. A null token from the authenticator becomes "", while a failed
     * request returns null, so callers can tell the two apart. Blocks the calling thread and must
     * not be called on the main thread.
     */
    public String blockingGetAuthToken(Account account,boolean firstInvalidate) {
        String authToken;
        authToken = invalidateOldToken(account,firstInvalidate);
        if (authToken == null) {
            AccountManagerFuture<Bundle> future = getAuthToken(account);
            try {
                authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                if (authToken == null) {
                    authToken = "";
                }
            } catch (OperationCanceledException e) {
                Log.e(LOG_TAG, "OperationCanceledException", e);
            } catch (AuthenticatorException e) {
                Log.e(LOG_TAG, "AuthenticatorException", e);
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException", e);
            }
        }
        return authToken;
    }

    /**
     * Fetches the current token and discards it when forced, or when it still has the form name +
     * "::" + stored password (account "a@b", password "p", token "a@b::p"). Returns null in those
     * cases, when no token exists or when the request fails; otherwise returns the token
     * unchanged.
     */
    public String invalidateOldToken(Account account,boolean forceInvalidate) {

        AccountManagerFuture<Bundle> future = getAuthToken(account);
        String authToken = null;
        try {
            authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            if (authToken == null || authToken.isEmpty()) {
                return null;
            }
            //Alte Session löschen? check AccTok
            AccountManager accountManager = getAccountManager();
            String password = accountManager.getPassword(account);
            if (authToken.equals(account.name + "::" + password) || forceInvalidate) {
                // Invalidation only clears the cached value in the AccountManager, so the next
                // getAuthToken call asks the authenticator for a new token.
                accountManager.invalidateAuthToken(account.type, authToken);
                authToken = null;
                if(forceInvalidate)
                    Log.i(LOG_TAG, account.name+" invalidation forced!");
                else
                    Log.i(LOG_TAG,account.name+" invalidated because of old data!");
            }
        } catch (OperationCanceledException e) {
            Log.e(LOG_TAG, "OperationCanceledException", e);
        } catch (AuthenticatorException e) {
            Log.e(LOG_TAG, "AuthenticatorException", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException", e);
        }
        return authToken;
    }

    /**
     * Discards the cached token without any check; a null account means the active account, which
     * throws if none exists.
     */
    public void invalidateAuthToken(Account account) {
        if(account == null)
            account = getAccount();
        AccountManagerFuture<Bundle> future = getAuthToken(account);
        String authToken = null;
        try {
            authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            if (authToken == null || authToken.isEmpty()) {
                return;
            }

            getAccountManager().invalidateAuthToken(account.type, authToken);
            Log.i(LOG_TAG, account.name+" invalidation forced by extern!");

        } catch (OperationCanceledException e) {
            Log.e(LOG_TAG, "OperationCanceledException", e);
        } catch (AuthenticatorException e) {
            Log.e(LOG_TAG, "AuthenticatorException", e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException", e);
        }

    }


    private AccountManagerFuture<Bundle> getAuthToken(Account account) {

        // With an Activity context the framework may show the authenticator's login screen itself.
        // The other variants pass false for notifyAuthFailure, so no notification is posted, and a
        // needed login shows up as an intent in the result instead of a token.
        if (mContext instanceof Activity) {
            return getAccountManager().getAuthToken(account, getAuthTokenType(), null, (Activity) mContext, null, null);
        } else {
            // API 14 added the overload with an options Bundle; older versions use the
            // boolean-only form.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                return getAuthTokenNewApi(account);
            else
                return getAuthTokenOldApi(account);
        }
    }

    @SuppressLint("NewApi")
    private AccountManagerFuture<Bundle> getAuthTokenNewApi(Account account) {
        return getAccountManager().getAuthToken(account, getAuthTokenType(), null, false, null, null);
    }

    private AccountManagerFuture<Bundle> getAuthTokenOldApi(Account account) {
        return getAccountManager().getAuthToken(account, getAuthTokenType(), false, null, null);
    }

    private void setLastUsedTime(Account account, long timeInMillis) {
        getAccountManager().setUserData(account, KEY_LAST_USED_TIME, String.valueOf(timeInMillis));
    }

    private long getLastUsedTime(Account account) {
        String timeStr = getAccountManager().getUserData(account,KEY_LAST_USED_TIME);
        // A missing entry reads as 0, which ranks never-activated accounts behind activated ones;
        // a non-numeric value throws NumberFormatException.
        return timeStr == null ? 0L : Long.parseLong(timeStr);
    }


    public String getUserData(Account account,String key) {
        return getAccountManager().getUserData(account,key);
    }

    public void setUserData(Account account, String key, @Nullable String value) {
        getAccountManager().setUserData(account,key,value);
    }

    /**
     * Builds the result Bundle in the shape AccountManager expects from an authenticator: account
     * name, this app's account type and the token.
     */
    public static Bundle getAccountResultBundle(String accountName, String authToken) {
        Bundle res = new Bundle();
        res.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        res.putString(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
        res.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return res;
    }

    public static boolean isDemo(Account account) {
        // Compares the demo user's string form with the account name exactly, so letter case
        // matters here, unlike in isSameAccountName.
        HiOrgUnameType demoUname = new HiOrgUnameType(DEMO_USERNAME,DEMO_ORGA);
        return demoUname.toString().equals(account.name);
    }
}

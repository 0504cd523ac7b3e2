/*
 * Callback contract telling listeners that the active account was replaced by another, or that an
 * account was removed.
 */
package com.sellatix.mobile.auth;

import android.accounts.Account;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IAccountObserver {
    public void onAccountChanged(@Nullable Account oldAccount, @NonNull Account newAccount);
    public void onAccountRemoved(@NonNull Account account, boolean wasFixedAccount, boolean wasLocalData, boolean wasNetworkData);
}

package com.intel.context.auth.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Looks up the device accounts and their auth tokens through the AccountManager.
 */
public final class AccountLookup {
    private AccountManager accountManager;

    public AccountLookup(Context context) {
        this.accountManager = AccountManager.get(context);
    }

    public final Account[] getAccountsByType(String type) {
        return accountManager.getAccountsByType(type);
    }

    public final Account[] getAccounts(String type) {
        return getAccountsByType(type);
    }

    public final AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    public final void invalidateToken(String accountType, String authToken) {
        accountManager.invalidateAuthToken(accountType, authToken);
    }
}

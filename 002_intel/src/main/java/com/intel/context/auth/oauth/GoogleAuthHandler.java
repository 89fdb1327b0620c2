/*
 * Looks up a named Google account on the device and requests a token for the userinfo profile
 * OAuth2 scope, delivering the outcome to a UserAuthorizationCallback through the inner
 * AccountCallback. Each handler is bound to one account lookup and one activity, and both are
 * passed along with every token request. Invalidation goes through the same lookup and only acts
 * on tokens tagged with the Google provider.
 */
package com.intel.context.auth.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.intel.identity.Auth.Provider;
import com.intel.context.auth.Token;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;

/**
 * Handler class in charge of acquiring and invalidating Google auth tokens.
 */
public final class GoogleAuthHandler {
    private AccountLookup accountManager;
    private Activity activity;

    /**
     * Only the activity is null-checked; the lookup is stored as given.
     */
    public GoogleAuthHandler(final AccountLookup accountManager, Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        this.accountManager = accountManager;
        this.activity = activity;
    }

    public final void authenticateWithAccount(String accountName, UserAuthorizationCallback callback)
            throws NoAccountException {
        // Matching is by exact, case-sensitive account name among accounts of the Google type, and
        // the first match wins.
        Account[] accounts = accountManager.getAccounts("com.google");
        Account curAccount = null;
        for (Account account : accounts) {
            if (account.name.equals(accountName)) {
                curAccount = account;
                break;
            }
        }
        if (curAccount != null) {
            // The token is not returned here; the result reaches the caller later through
            // AccountCallback.
            accountManager.getAuthToken(
                    curAccount,
                    "oauth2:https://www.googleapis.com/auth/userinfo.profile",
                    null,
                    activity,
                    new AccountCallback(callback),
                    null);
        }else {
            // An unknown name, including the case where the device has no Google accounts, is
            // reported as a checked exception rather than through the callback.
            throw new NoAccountException("The account: " + accountName + " is not registered on the device");
        }
    }

    public final void invalidateAuthToken(final Token token) {
        // Null tokens and tokens from any other provider are ignored, so only Google tokens are
        // passed to the lookup for invalidation.
        if (token != null && token.getProvider() == Provider.GOOGLE) {
            accountManager.invalidateToken("com.google", token.getToken());
        }
    }

    final class AccountCallback implements AccountManagerCallback<Bundle> {
        private UserAuthorizationCallback callback;

        public AccountCallback(UserAuthorizationCallback callback) {
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle bundle = future.getResult();
                // A KEY_INTENT in the result means the user must act first, such as granting
                // consent; that intent is forwarded instead of a token.
                Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                if (intent != null) {
                    callback.onCredentialsRequired(intent);
                } else {
                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    callback.onTokenAcquired(new Token(authToken, Provider.GOOGLE));
                }
            } catch (Exception e) {
                // Any exception, whether from getResult or thrown inside the callback methods
                // above, is reported as an unavailable cloud service.
                callback.onError(new ContextError("Network problem", ErrorCode.CLOUD_SERVICE_UNAVAILABLE));
            }
        }
    }

}

/*
 * Declares the authorization operations that callers rely on: checking and refreshing the access
 * token, exchanging an identity-provider token, user authorization and reading stored client
 * settings.
 */
package com.intel.context.auth;

import android.app.Activity;

import com.intel.context.auth.oauth.UserAuthorizationCallback;

public interface IAuthInternal {
    boolean isAuthorized();

    void authorize(UserAuthorizationCallback callback);

    Token getSavedToken();

    void exchangeTokenAsync(
            String clientId,
            String clientSecret,
            String redirectUri,
            Token idpToken,
            String scope,
            AuthCallback callback);

    /**
     * Returns whether a new access token was obtained and stored; the sync tasks retry their
     * request only on true.
     */
    boolean refreshToken();

    void invalidateAuthorization();

    void clearStoredToken();

    String getClientId();

    String getClientSecret();

    String getScope();

    Token getAccessToken();

    void setActivity(Activity activity);
}

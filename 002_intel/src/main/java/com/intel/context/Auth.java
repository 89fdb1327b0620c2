package com.intel.context;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.intel.context.auth.AuthCallback;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.auth.Token;
import com.intel.context.auth.oauth.UserAuthorizationCallback;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Auth class is used for authentication purpose
 */
public class Auth {

    private static Auth instance = null;

    private IAuthInternal authInternal;

    private Activity activity;

    /**
     * Use this method to get an instance of {@link Auth} for authorization
     * @param activity The activity that wants to request authentication
     * @return the shared instance of the object
     * @throws IllegalArgumentException in case of activity parameter is null
     */
    public static Auth getInstance(Activity activity) {
        // Null is rejected on every call, even when the shared instance already exists.
        if(activity == null)
            throw new IllegalArgumentException("Argument 'activity' cannot be null.");

        // Only the first activity is kept. Later calls return the existing instance whatever
        // activity they pass, and nothing here resets it.
        if(instance == null) {
            instance = new Auth(activity);
        }

        return instance;
    }

    private Auth(Activity activity) {
        // The activity is also handed to authInternal, so both hold the first caller's activity.
        authInternal = AuthInternal.getInstance(activity);
        authInternal.setActivity(activity);
        this.activity = activity;
    }

    /**
     * Authorization method to react on failure, success or credentials required errors
     * <p>
     * The next permissions must be declared on the AndroidManifest.xml:
     * <br>
     * &lt;uses-permission android:name="android.permission.GET_ACCOUNTS" /&gt;
     * <br>
     * &lt;uses-permission android:name="android.permission.USE_CREDENTIALS"/&gt;
     * </p>
     * @param clientId clientId used for the auth process
     * @param clientSecret clientSecret used for the auth process
     * @param redirectUri redirectUri
     * @param scope scopes of the authorization
     * @param callback callback for the authorization process (success, failure, credential required)
     * @throws IllegalArgumentException in case of missing permissions or wrong parameters
     */
    public void init(String clientId, String clientSecret, String redirectUri, String scope, AuthCallback callback) {

        // Permissions are checked before any argument, so a missing permission is reported even
        // when arguments are also invalid. Empty strings are rejected like null.
        if (! Utils.hasPermission(activity.getApplicationContext(), "android.permission.GET_ACCOUNTS") )
            throw new IllegalArgumentException("Missing android.permission.GET_ACCOUNTS permission on the AndroidManifest.xml file");

        if (! Utils.hasPermission(activity.getApplicationContext(), "android.permission.USE_CREDENTIALS") )
            throw new IllegalArgumentException("Missing android.permission.USE_CREDENTIALS permission on the AndroidManifest.xml file");

        if(clientId == null || clientId.length() == 0)
            throw new IllegalArgumentException("Invalid clientId parameter");

        if(clientSecret == null || clientSecret.length() == 0)
            throw new IllegalArgumentException("Invalid clientSecret parameter");

        if(redirectUri == null || redirectUri.length() == 0)
            throw new IllegalArgumentException("Invalid redirectURI parameter");

        if(scope == null || scope.length() == 0)
            throw new IllegalArgumentException("Invalid scope parameter");

        if(callback == null) {
            throw new IllegalArgumentException("Invalid callback parameter");
        }


        // The token from authorize is exchanged later inside the callback with these same
        // arguments, and this method returns before that completes.
        authInternal.authorize(new MyUserAuthorizationCallback(clientId, clientSecret, redirectUri, scope, callback));
    }

    /**
     * Authorization method to react on failure or success passing an authorization token
     * <p>
     * The next permissions must be declared on the AndroidManifest.xml:
     * <br>
     * &lt;uses-permission android:name="android.permission.GET_ACCOUNTS" /&gt;
     * <br>
     * &lt;uses-permission android:name="android.permission.USE_CREDENTIALS"/&gt;
     * </p>
     * @param clientId clientId used for the auth process
     * @param clientSecret clientSecret used for the auth process
     * @param redirectUri redirectUri
     * @param scope scopes of the authorization
     * @param token token to exchange
     * @param callback callback for the authorization process (success, failure)
     * @throws IllegalArgumentException in case of missing permissions or wrong parameters
     */
    public void init(String clientId, String clientSecret, String redirectUri, String scope, Token token, AuthCallback callback) {
        // Same checks in the same order as the other init, but the given token is exchanged
        // directly without calling authorize. token itself is not checked.
        if (! Utils.hasPermission(activity.getApplicationContext(), "android.permission.GET_ACCOUNTS") )
            throw new IllegalArgumentException("Missing android.permission.GET_ACCOUNTS permission on the AndroidManifest.xml file");

        if (! Utils.hasPermission(activity.getApplicationContext(), "android.permission.USE_CREDENTIALS") )
            throw new IllegalArgumentException("Missing android.permission.USE_CREDENTIALS permission on the AndroidManifest.xml file");

        if(clientId == null || clientId.length() == 0)
            throw new IllegalArgumentException("Invalid clientId parameter");

        if(clientSecret == null || clientSecret.length() == 0)
            throw new IllegalArgumentException("Invalid clientSecret parameter");

        if(redirectUri == null || redirectUri.length() == 0)
            throw new IllegalArgumentException("Invalid redirectURI parameter");

        if(scope == null || scope.length() == 0)
            throw new IllegalArgumentException("Invalid scope parameter");

        if(callback == null) {
            throw new IllegalArgumentException("Invalid callback parameter");
        }

        authInternal.exchangeTokenAsync(clientId, clientSecret, redirectUri, token, scope, callback);
    }


    /**
     * Preforms a logout, invalidating the saved authorization if any and clearing the stored token
     */
    public void release() {
        // Invalidation is attempted only when a token is saved. The stored token is cleared either
        // way.
        if(authInternal.getSavedToken() != null)
            authInternal.invalidateAuthorization();
        authInternal.clearStoredToken();
    }

    /**
     * Used to verify if the application is already authorized
     * @return true if already authorized, false otherwise
     */
    public boolean isInit() {
        return authInternal.isAuthorized();
    }

    /**
     * Used to verify if an application is a initialized to a specific scope
     * @param scope scopes of the authorization
     * @return true if the application is initialized to the scope passed by parameter, false otherwise
     */
    public boolean isInit(String scope) {
        if(scope == null)
            throw new IllegalArgumentException("Argument 'scope' cannot be null.");

        if(isInit()) {
            // Both scope strings are lowercased with a fixed locale, split on runs of spaces and
            // compared as sets, so order and duplicates do not matter. Example: "Read write"
            // matches "write  READ read". A leading space yields an empty first token, so " read"
            // does not match "read". The stored side comes from getScope.
            List<String> grantedScope = Arrays.asList(authInternal.getScope().toLowerCase(Locale.ENGLISH).split(" +"));
            List<String> requestedScope = Arrays.asList(scope.toLowerCase(Locale.ENGLISH).split(" +"));

            if (grantedScope.containsAll(requestedScope) && requestedScope.containsAll(grantedScope)) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * Used to verify if an application is a initialized to a specific scope in a specific client
     * @param clientId clientId used for the auth process
     * @param clientSecret clientSecret used for the auth process
     * @param scope scopes of the authorization
     * @return true if the application is initialized to the clientId, clientSecret and scope passed by parameter, false otherwise
     */
    public boolean isInit(String clientId, String clientSecret, String scope) {
        // All four conditions must hold.
        if(isInit() && isInit(scope) && authInternal.getClientId().equals(clientId) && authInternal.getClientSecret().equals(clientSecret))
            return true;
        else
            return false;
    }

    /**
     * Keeps the init arguments until authorize delivers a token, then starts the exchange. It is
     * an inner class so it can reach the outer authInternal.
     */
    class MyUserAuthorizationCallback implements UserAuthorizationCallback {

        private String clientId;

        private String clientSecret;

        private String redirectUri;

        private String scope;

        private AuthCallback callback;

        public MyUserAuthorizationCallback(String clientId, String clientSecret, String redirectUri, String scope, AuthCallback callback) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.redirectUri = redirectUri;
            this.scope = scope;
            this.callback = callback;
        }

        @Override
        public void onTokenAcquired(Token token) {
            authInternal.exchangeTokenAsync(clientId, clientSecret, redirectUri, token, scope, callback);
        }

        @Override
        public void onCredentialsRequired(Intent intent) {
            // The supplied intent is not used, and the caller only receives a CREDENTIALS_REQUIRED
            // error.
            Log.e("Authorization", "Credentials required");
            callback.onError(new ContextError("Credentials are required for account", ErrorCode.CREDENTIALS_REQUIRED));
        }

        @Override
        public void onError(ContextError error) {
            Log.e("Authorization", "Error");
            callback.onError(error);
        }
    }
}

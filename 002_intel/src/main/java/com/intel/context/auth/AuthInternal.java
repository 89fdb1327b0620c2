/*
 * Holds one process-wide authorization state for the context service, backed by a persistent token
 * store, an account lookup and a REST token client. A caller first exchanges an identity-provider
 * token for an access token through exchangeTokenAsync. Its background task stores both tokens
 * plus the client id, secret, scope and redirect URI. Later, refreshToken reuses those stored
 * values to get a new access token. authorize and invalidateAuthorization build an auth handler
 * from the activity set through setActivity. An IllegalArgumentException there becomes an error
 * callback in authorize and only a log entry in invalidateAuthorization.
 */
package com.intel.context.auth;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.intel.context.auth.keystore.SharedPrefsTokenStore;
import com.intel.context.auth.keystore.TokenStore;
import com.intel.context.auth.oauth.AccountLookup;
import com.intel.context.auth.oauth.UserAuthorizationCallback;
import com.intel.context.auth.oauth.GoogleAuthHandler;
import com.intel.context.auth.oauth.NoAccountException;
import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.auth.rest.TokenRestClient;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.RestException;

public final class AuthInternal implements IAuthInternal {
	/**
	 * Created lazily by getInstance; every later call returns this same object whatever context is
	 * passed.
	 */
	private static AuthInternal instance = null;
	private TokenStore tokenStore;	
	private AccountLookup accountLookup;
	private TokenRestClient restClient;
	/**
	 * Stays null until setActivity is called; the auth handlers are built with whatever value it
	 * holds at call time.
	 */
	private Activity activity;
	
	private AuthInternal(Context context) {
		this.tokenStore = SharedPrefsTokenStore.getInstance(context);
		this.accountLookup = new AccountLookup(context);
		this.restClient = new TokenRestClient();
		this.activity = null;
	}
	
	/**
	 * A null context is rejected even when the instance already exists; after the first call the
	 * context argument is otherwise ignored.
	 */
	public static AuthInternal getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		if (instance == null) {
			instance = new AuthInternal(context);
		}
		
		return instance;
	}
	
	@Override
	public final boolean isAuthorized() {
		if (this.tokenStore.getAccessToken() == null) {
			return false;
		}

		return true;
	}
	
	@Override
	public final Token getAccessToken() {
		return this.tokenStore.getAccessToken();
	}
	
	@Override
	public final Token getSavedToken() {
		return this.tokenStore.getIdpToken();
	}
	
	@Override
    public final String getClientId() {
        return this.tokenStore.getClientId();
    }

    @Override
	public final String getClientSecret() {
		return this.tokenStore.getClientSecret();
	}

    @Override
	public final String getScope() {
		return this.tokenStore.getScope();
	}

    @Override
	public final void clearStoredToken() {		
		this.tokenStore.clear();
	}

    @Override
	public final void authorize(UserAuthorizationCallback callback) {
		try {
			GoogleAuthHandler googleAuthHandler = new GoogleAuthHandler(this.accountLookup, this.activity);
			String googleAccount = null;
			// The lookup runs twice: this first call only checks that at least one account exists
			// before indexing element zero.
			if (this.accountLookup.getAccountsByType("com.google").length > 0) {
				googleAccount = this.accountLookup.getAccountsByType("com.google")[0].name;
			}
			try {
				googleAuthHandler.authenticateWithAccount(googleAccount, callback);
			} catch (NoAccountException e) {
				Log.e("Authorization", "There are no Gmail accounts registered on the device");
				callback.onError(new ContextError("There are no Gmail accounts registered on the device", ErrorCode.INVALID_PARAMETER));
			}
		} catch (IllegalArgumentException e) {
			Log.e("Authorization", "Application activity not set to get user authorization");
			callback.onError(new ContextError("Application activity not set to get user authorization", ErrorCode.INVALID_PARAMETER));
		}		
	}

	@Override
	public final void invalidateAuthorization() {
		try {
			GoogleAuthHandler googleAuthHandler = new GoogleAuthHandler(this.accountLookup, this.activity);
			googleAuthHandler.invalidateAuthToken(this.getSavedToken());
		} catch (IllegalArgumentException e) {
			Log.e("Authorization", "Application activity not set to invalidate user authorization");
		}	
	}
	
	@Override
	public synchronized final boolean refreshToken() {
		if (this.getAccessToken() != null && this.getAccessToken().getRefreshToken() != null) {
			try {
				Token newToken = this.restClient.refreshToken(
																this.getClientId(),
																			this.getClientSecret(),
																		this.tokenStore.getRedirectUri(),
																				this.getAccessToken());
				this.saveToken(newToken);
				return true;
			} catch (AuthorizationException e) {
				Log.e("Authorization", "Service invalid response");
				return false;
			} catch (RestException e) {
				Log.e("Authorization", "Rest Error");
				return false;
			}
		} else {
			Log.e("Authorization", "Error refreshing token: There is no refresh token to use");
			return false;
		}
	}

	@Override
	public final void exchangeTokenAsync(
																	String clientId,
																		String clientSecret,
																	 String redirectUri,
																			Token idpToken,
																				String scope,
																						AuthCallback callback) {
		AuthorizeTask task = new AuthorizeTask(
																									 clientId,
																												clientSecret,
																									 redirectUri,
																												    idpToken,
																									scope,
																																callback);
		task.execute();
	}

	@Override
	public final void setActivity(Activity activity) {
		this.activity = activity;
	}

	private void saveToken(Token token) {
		// Replaces only the access token; the identity-provider token and client settings are
		// written by the exchange task.
		this.tokenStore.setAccessToken(token);
	}

	/**
	 * Captures the exchange arguments so doInBackground can do the network work and onPostExecute
	 * can report the outcome; a null result means success.
	 */
	public final class AuthorizeTask extends AsyncTask<Void, Void, ContextError> {
		private String clientId;
		private String clientSecret;
		private String redirectUri;
		private Token idpToken;
		private String scope;
		private AuthCallback callback;
		private AuthInternal owner;

		public AuthorizeTask(
																		String clientId,
																				String clientSecret,
																		String redirectUri,
																							  Token idpToken,
																		String scope,
																							AuthCallback callback) {
			super();
			// Explicit reference to the enclosing instance, used to reach its private token store,
			// REST client and saveToken.
			this.owner = AuthInternal.this;
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.redirectUri = redirectUri;
			this.idpToken = idpToken;
			this.scope = scope;
			this.callback = callback;
		}
		
		private ContextError exchangeToken() {
			ContextError contextError = null;
			
			try {
				// The identity-provider token is stored before the request, so it is saved even
				// when the exchange fails; onPostExecute then invalidates it and clears the store.
				this.owner.tokenStore.setIdpToken(this.idpToken);
				Token newToken = this.owner.restClient.requestTokenByAssertion(this.clientId, this.clientSecret, this.redirectUri,
																										this.idpToken, this.scope);
				
				this.owner.saveToken(newToken);
				// Client settings are persisted only after a successful request, because
				// refreshToken later reads them back from the store.
				this.owner.tokenStore.setClientId(this.clientId);
				this.owner.tokenStore.setClientSecret(this.clientSecret);
				this.owner.tokenStore.setScope(this.scope);
				this.owner.tokenStore.setRedirectUri(this.redirectUri);
			} catch (AuthorizationException e) {
				Log.e("Authorization", "Invalid response from Context Service");
				contextError = new ContextError("Invalid response from Context Service", ErrorCode.CLOUD_SERVICE_ERROR);
			} catch (RestException e) {
				Log.e("Authorization", "REST error");
				contextError = new ContextError("Rest error: " + e.getMessage(), ErrorCode.CLOUD_SERVICE_ERROR);
			}
	
			return contextError;
		}

		@Override
		protected final void onPostExecute(ContextError contextError) {
			super.onPostExecute(contextError);
			
			// On failure, a saved identity-provider token is first invalidated and the store
			// cleared, and only then is onError called.
			if (contextError == null) {
				this.callback.onSuccess();
			} else {
				if (this.owner.getSavedToken() != null) {
					this.owner.invalidateAuthorization();
				}
				this.owner.clearStoredToken();
				this.callback.onError(contextError);
			}		
		}

		@Override
		protected final ContextError doInBackground(Void[] params) {		
			return this.exchangeToken();
		}
	}
}

package com.intel.context.auth.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.intel.identity.Auth.Provider;
import com.intel.context.auth.Token;

import java.util.Locale;

/**
 * Encrypted shared preferences class for storing and retrieving encrypted
 * oauth2 tokens
 * 
 */
public final class SharedPrefsTokenStore implements TokenStore {

	// Shared Prefs Store
	private SharedPreferences prefs;

	// AES cipher for handling encryption / decryption
	private static AesCipher cipher;

	// Singleton
	private static SharedPrefsTokenStore instance;

	/**
	 * Singleton Constructor
	 */
	private SharedPrefsTokenStore(Context c) {
		// Plain settings and encrypted tokens share one private file, so clear() removes both
		// together.
		prefs = c.getSharedPreferences("AUTH_PREFERENCES", Context.MODE_PRIVATE);
	}

	/**
	 * Gets the instance of SharedPrefsTokenStore, creating it on first use
	 * 
	 * @param c
	 *            : Context
	 * @throws IllegalArgumentException
	 *             if Context is null
	 * @return
	 */
	public static SharedPrefsTokenStore getInstance(Context c) {
		if (c == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}

		// The cipher is made together with the first instance; later Context arguments change
		// nothing.
		if (instance == null) {
			instance = new SharedPrefsTokenStore(c);
			cipher = AesCipher.getInstance(c);
		}
		return instance;
	}

	/**
	 * Clears all shared preferences
	 */
	@Override
	public void clear() {
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		// commit writes synchronously; its boolean result is not checked.
		edit.commit();
	}

	/**
	 * Sets the IDP token
	 * 
	 * @param token
	 */
	@Override
	public void setIdpToken(Token token) {
		putToken("IDP_TOKEN", token);
	}

	/**
	 * Gets the IDP token
	 * 
	 * @return
	 */
	@Override
	public Token getIdpToken() {
		return getToken("IDP_TOKEN");
	}

	/**
	 * Sets the Auth2 token
	 * 
	 * @param token
	 */
	@Override
	public void setAccessToken(Token token) {
		putToken("ACCESS_TOKEN", token);
	}

	/**
	 * Gets the Auth2 token
	 * 
	 * @return
	 */
	@Override
	public Token getAccessToken() {
		return getToken("ACCESS_TOKEN");
	}

	/**
	 * @param clientId
	 */
	@Override
	public void setClientId(String clientId) {
		putString("CLIENT_ID", clientId);
	}

	/**
	 * @return Client ID
	 */
	@Override
	public String getClientId() {
		return getString("CLIENT_ID");
	}

	/**
	 * Sets the client secret to be used to request access token
	 * 
	 * @param secret
	 */
	@Override
	public void setClientSecret(String secret) {
		putString("CLIENT_SECRET", secret);
	}

	/**
	 * Gets the client secret
	 * 
	 * @return
	 */
	@Override
	public String getClientSecret() {
		return getString("CLIENT_SECRET");
	}

	/**
	 * Sets the OAuth2 redirect uri
	 * 
	 * @param redirectUri
	 */
	@Override
	public void setRedirectUri(String redirectUri) {
		putString("REDIRECT_URI", redirectUri);
	}

	/**
	 * Gets the OAuth2 redirect uri
	 * 
	 * @return
	 */
	@Override
	public String getRedirectUri() {
		return getString("REDIRECT_URI");
	}

	/**
	 * Sets the OAuth2 scope
	 * 
	 * @param scope
	 */
	@Override
	public void setScope(String scope) {
		putString("SCOPE", scope);
	}

	/**
	 * Gets the OAuth2 scope
	 * 
	 * @return
	 */
	@Override
	public String getScope() {
		return getString("SCOPE");
	}

	/**
	 * Inserts a Non-Encrypted key value into the shared preferences
	 * 
	 * @param key
	 * @param value
	 */
	private void putString(String key, String value) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/**
	 * Gets a non encrypted key value in the shared preferneces
	 * 
	 * @param key
	 * @return
	 */
	private String getString(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * Places the token passed in the shared pref under the canon key "key"
	 * 
	 * @param key
	 * @param token
	 */
	private void putToken(String key, Token token) {
		// A token named by key is spread over several entries. For "ACCESS_TOKEN" they are
		// ACCESS_TOKEN, ACCESS_TOKEN_PROVIDER, ACCESS_TOKEN_REFRESH and ACCESS_TOKEN_TYPE.
		// getToken reads the same suffixes.
		SharedPreferences.Editor edit = prefs.edit();

		// Store provider unencrypted
		String provider = token.getProvider().toString()
				.toUpperCase(Locale.ENGLISH);
		// The name is upper-cased with a fixed locale so it does not vary with device language;
		// getToken passes it to Provider.valueOf.
		edit.putString(key + "_PROVIDER", provider);

		// Encrypt and store the access token
		String encryptedToken = cipher.encrypt(token.getToken());
		edit.putString(key, encryptedToken);

		// Store refresh token as well if its not null
		if (token.getRefreshToken() != null) {
			String encryptedRefresh = cipher.encrypt(token.getRefreshToken());
			edit.putString(key + "_REFRESH", encryptedRefresh);
		} else {
			edit.remove(key + "_REFRESH");
		}

		// Store token type if its not null
		if (token.getTokenType() != null) {
			edit.putString(key + "_TYPE", token.getTokenType());
		} else {
			edit.remove(key + "_TYPE");
		}

		// All entries for the token are written in this one commit.
		edit.commit();
	}

	/**
	 * Gets the token stored with the key "key"
	 * 
	 * @param key
	 * @return Token (null if key does not exist)
	 */
	private Token getToken(String key) {
		Token toReturn = null;
		// Returns null unless both the main entry and its provider entry exist.
		String encryptedToken = prefs.getString(key, null);

		// See if a token is in prefs
		if (encryptedToken != null) {

			// Decrypt and get token
			String token = cipher.decrypt(encryptedToken);

			// Get provider
			String provider = prefs.getString(key + "_PROVIDER", null);

			// Do not return token if no provider is found
			if (provider != null) {
				// Type and refresh token are optional. Provider.valueOf throws if the stored name
				// matches no constant.
				String tokenType = prefs.getString(key + "_TYPE", null);
				String encryptedRefreshToken = prefs.getString(key + "_REFRESH",
						null);
				String refreshToken = null;

				// See if a refresh token exists and decrypt it
				if (encryptedRefreshToken != null) {
					refreshToken = cipher.decrypt(encryptedRefreshToken);
				}

				// Return updated token
				toReturn = new Token(token, tokenType, refreshToken,
						Provider.valueOf(provider));
			} else {
				Log.e("Storage", "Token stored does not have provider associated");
			}
		} else {
			Log.e("Storage", "There is no token stored in storage");
		}
		return toReturn;
	}
}

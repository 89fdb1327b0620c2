/*
 * Holds a token string with its provider, plus an optional type and refresh token, and offers no
 * setters. The two-argument constructor leaves type and refresh token null, so getRefreshToken on
 * such a token returns null.
 */
package com.intel.context.auth;

import com.intel.identity.Auth.Provider;

public final class Token {
	private String token;
	private String tokenType;
	private String refreshToken;
	private Provider provider;

	public Token(String token, String tokenType, String refreshToken, Provider provider) {
		this.token = token;
		this.tokenType = tokenType;
		this.refreshToken = refreshToken;
		this.provider = provider;
	}

	public Token(String token, Provider provider) {
		this.token = token;
		this.provider = provider;
	}

	public final String getToken() {
		return this.token;
	}

	public final Provider getProvider() {
		return this.provider;
	}

	public final String getTokenType() {
		return this.tokenType;
	}

	public final String getRefreshToken() {
		return this.refreshToken;
	}
}

package com.intel.context.auth.keystore;

import com.intel.context.auth.Token;

/**
 * Stores the IDP and access tokens plus the client settings used to request them. Values persist
 * until they are replaced or clear() is called.
 */
public interface TokenStore {

	/**
	 * Sets the IDP token
	 * 
	 * @param token
	 */
	public void setIdpToken(Token token);

	/**
	 * Gets the IDP token
	 * 
	 * @return
	 */
	public Token getIdpToken();

	/**
	 * Sets the Auth2 token
	 * 
	 * @param token
	 */
	public void setAccessToken(Token token);

	/**
	 * Gets the Auth2 token
	 * 
	 * @return
	 */
	public Token getAccessToken();

	/**
	 * @param clientId
	 */
	public void setClientId(String clientId);

	/**
	 * @return Client ID
	 */
	public String getClientId();

	/**
	 * Sets the client secret to be used to request access token
	 * 
	 * @param secret
	 */
	public void setClientSecret(String secret);

	/**
	 * Gets the client secret
	 * 
	 * @return
	 */
	public String getClientSecret();

	/**
	 * Sets the OAuth2 redirect uri
	 * 
	 * @param redirectUri
	 */
	public void setRedirectUri(String redirectUri);

	/**
	 * Gets the OAuth2 redirect uri
	 * 
	 * @return
	 */
	public String getRedirectUri();

	/**
	 * Sets the OAuth2 scope
	 * 
	 * @param scope
	 */
	public void setScope(String scope);

	/**
	 * Gets the OAuth2 scope
	 * 
	 * @return
	 */
	public String getScope();
	
	/**
	 * Clears all stored values in the token store
	 */
	public void clear();

}

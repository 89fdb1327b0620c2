package com.intel.context.auth.rest;

import com.intel.common.Settings;
import com.intel.identity.Auth.Provider;
import com.intel.context.auth.Token;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.util.Utils;

/**
 * REST client to communicate with token service.
 */
public class TokenRestClient {
    private IRestServiceFactory serviceFactory = new RestServiceFactory();

    /**
     * Retrieve OAuth token from token service using assertion provided by IDP.
     *
     * @param clientId client id value.
     * @param secret   client secret value.
     * @param redirect redirect url.
     * @param assertion assertion provided by provider.
     * @param scope token scope provided by the user.
     * @return OAuth token.
     * @throws AuthorizationException if there is an issue exchanging token.
     * @throws RestException          if there is an issue in rest service layer.
     */
    public Token requestTokenByAssertion(String clientId, String secret, String redirect, Token assertion,
                                         String scope) throws AuthorizationException, RestException {
        // Build REST service.
        IRestService service = serviceFactory.create(Settings.getRefreshTokenURL());

        // Build request's parameters.
        StringBuilder builder = new StringBuilder();
        // The body is a form-encoded string of key=value pairs joined by '&', with each value
        // URL-encoded.
        service.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.append("grant_type=").append(Utils.urlEncode("urn:intel:params:oauth:grant-type:oauthtoken-bearer")).append("&");
        builder.append("assertion=").append(Utils.urlEncode(assertion.getToken())).append("&");
        appendClientParams(clientId, secret, redirect, builder);
        // appendClientParams ends without a separator, so one is added here before the optional
        // scope and the final idp pair.
        builder.append("&");
        if (scope != null) {
            builder.append("scope=").append(Utils.urlEncode(scope)).append("&");
        }
        // The idp pair is always last, has no trailing separator, and its value is not
        // URL-encoded. With no scope, the body holds grant_type, assertion, client_id,
        // client_secret, redirect_uri and idp, in that order.
        builder.append("idp=").append(assertion.getProvider().toString());
        service.setObject(builder.toString());
        // Execute request.
        TokenResponse response = service.executeResponse(IRestService.POST, TokenResponse.class);
        // A null response becomes AuthorizationException. The returned token is always marked as
        // an INTEL token, whatever provider issued the assertion.
        if (response != null) {
            return new Token(response.getAccessToken(), response.getTokenType(), response.getRefreshToken(),
                    Provider.INTEL);
        } else {
            // Throw exception if the response was null
            throw new AuthorizationException("Error trying to get token, invalid response");
        }
    }

    /**
     * Refresh OAuth token to use it against token service.
     *
     * @param clientId  client id to use in the REST request.
     * @param secret    client secret to use in the REST request.
     * @param redirect  redirect url to use in the REST request.
     * @param oldToken  previous token considered expired.
     * @return new token.
     * @throws AuthorizationException if there is an issue refreshing the token.
     * @throws RestException if there is an issue in rest service layer.
     */
    public Token refreshToken(String clientId, String secret, String redirect, Token oldToken)
            throws AuthorizationException, RestException {
        // Build REST service.
        IRestService service = serviceFactory.create(Settings.getRefreshTokenURL());

        // Build request's parameters.
        StringBuilder builder = new StringBuilder();
        service.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.append("grant_type=").append(Utils.urlEncode("refresh_token")).append("&");
        // oldToken must carry a refresh token; its access token is not sent.
        builder.append("refresh_token=").append(Utils.urlEncode(oldToken.getRefreshToken())).append("&");
        appendClientParams(clientId, secret, redirect, builder);
        // Nothing follows the client params, so the body ends at redirect_uri with no trailing
        // separator.
        service.setObject(builder.toString());
        // Execute request.
        TokenResponse response = service.executeResponse(IRestService.POST, TokenResponse.class);
        if (response != null) {
            return new Token(response.getAccessToken(), response.getTokenType(), response.getRefreshToken(),
                    Provider.INTEL);
        } else {
            // Throw exception if the response was null
            throw new AuthorizationException("Error trying to refresh token, invalid response");
        }
    }

    /**
     * Utility method to append client parameters into a StringBuilder.
     *
     * @param clientId client id.
     * @param secret   client secret.
     * @param redirect redirect url.
     * @param builder  StringBuilder where to append the params.
     */
    private static void appendClientParams(final String clientId, final String secret, final String redirect,
                                           StringBuilder builder) {
        // Writes client_id, client_secret and redirect_uri in that order; the caller adds any
        // separator that follows.
        builder.append("client_id=").append(Utils.urlEncode(clientId)).append("&");
        builder.append("client_secret=").append(Utils.urlEncode(secret)).append("&");
        builder.append("redirect_uri=").append(Utils.urlEncode(redirect));
    }
}

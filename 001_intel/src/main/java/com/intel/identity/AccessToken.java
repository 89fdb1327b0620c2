package com.intel.identity;

import android.content.Context;
import android.os.Handler;

import com.intel.util.JsonModel;
import com.intel.errors.RequestUtils;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;
import com.intel.network.credentials.EncryptedStore;
import com.intel.common.Error;
import com.intel.common.Error.Code;
import com.intel.common.Settings;
import com.intel.exception.NotAuthenticatedException;
import com.intel.context.exception.RestException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccessToken holds an access token and is used to request the application instance,
 * token information and social tokens.
 */
public class AccessToken implements JsonModel {

    /**
     * token is the access token string.
     */
    private String token;

    /**
     * token_type is the token type.
     */
    private String tokenType;

    /**
     * expires_in is the expiration time of the token.
     */
    private Integer expiresIn;

    /**
     * refresh_token is the refresh token string.
     */
    private String refreshToken;

    /**
     * authenticationType is the kind of authentication the token belongs to.
     */
    private AuthenticationType authenticationType;

    /**
     * Used to open the EncryptedStore and build Auth for every request, and passed on to the
     * AccessToken produced by getSocialToken.
     */
    private Context context;

    /**
     * Instantiates a new access token.
     *
     * @param context the context
     */
    public AccessToken(Context context) {
        // Only the context is set here; the token fields stay null until set through setters or
        // jsonToObject.
        this.context = context;
    }

    /**
     * Instantiates a new access token.
     *
     * @param context            the context
     * @param authenticationType the authentication type
     * @param token              the access token
     * @param refreshToken       the refresh token
     * @param expirationTime     the expiration time
     * @param tokenType          the token type
     */
    public AccessToken(Context context, AuthenticationType authenticationType,
                       String token, String refreshToken, Integer expirationTime, String tokenType) {
        this.context = context;
        this.authenticationType = authenticationType;
        this.token = token;
        this.refreshToken = refreshToken;
        this.expiresIn = expirationTime;
        this.tokenType = tokenType;
    }

    /**
     * Use this constructor to create an AccessToken object from its json.
     *
     * @param context the context
     * @param authenticationType the authentication type
     * @param result json object with the token details.
     * @throws JSONException if a required field is missing
     */
    public AccessToken(Context context, AuthenticationType authenticationType, JSONObject result)
            throws JSONException {
        this.context = context;
        this.authenticationType = authenticationType;
        // authenticationType is assigned first because jsonToObject uses it to choose which JSON
        // key holds the token.
        jsonToObject(result);
    }

    /* (non-Javadoc)
     * @see com.intel.util.JsonModel#jsonToObject(org.json.JSONObject)
     */
    @Override
    public void jsonToObject(JSONObject aJsonObject) throws JSONException {

        // The key for the token string depends on the authentication type: USER_AUTHENTICATION
        // reads "access_token", any other type (including null) reads "token". All four keys are
        // required, since getString and getInt throw JSONException when a key is missing.
        if (authenticationType == AuthenticationType.USER_AUTHENTICATION)
            token = aJsonObject.getString("access_token");
        else
            token = aJsonObject.getString("token");
        tokenType = aJsonObject.getString("token_type");
        expiresIn = aJsonObject.getInt("expires_in");
        refreshToken = aJsonObject.getString("refresh_token");
    }

    /* (non-Javadoc)
     * @see com.intel.util.JsonModel#objectToJson()
     */
    public JSONObject objectToJson() throws JSONException {
        return null;
    }

    /**
     * Gets the application instance identifier.
     *
     * @param callback the callback
     */
    public void getApplicationInstance(final Callback callback) {
        // The Authorization header is rebuilt on each call from the stored client_id and
        // client_secret. It always asks for USER_AUTHENTICATION, whatever this token's own
        // authenticationType is.
        String authorization = "";
        try {
            EncryptedStore store = EncryptedStore.getInstance(context);
            String client_id = store.getString("client_id");
            String client_secret = store.getString("client_secret");
            Auth auth = new Auth(context, client_id, client_secret);
            authorization = auth.getAuthorization(AuthenticationType.USER_AUTHENTICATION);
        }
        catch (NotAuthenticatedException e) {
            // A missing token is reported as NO_TOKEN. Any other failure while building the
            // authorization is reported as INTERNAL_ERROR.
            callback.onFail(new Error(Code.NO_TOKEN,
                    "The access token for the requested authentication type does not exist."));
            return;
        }
        catch (Exception ex) {
            callback.onFail(new Error(Code.INTERNAL_ERROR,
                    "Error trying to obtain the application instance."));
            return;
        }

        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one. The callback then runs on that thread.
        RestClient client = new RestClient(new Handler() {
            public void handleMessage(android.os.Message msg) {
                RestResponse response = (RestResponse) msg.obj;
                // Only status 200 counts as success. Every other status is passed to
                // RequestUtils.throwOnError, and a RestException it throws reaches the callback as
                // onFail with its message.
                if (response.getStatusCode() == 200) {
                    try {
                        String instance = response.getJson().getString("instance");
                        callback.onSuccess(instance);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFail(new Error(e.getMessage()));
                    }
                    // The return stops a handled 200 response from also going through the error
                    // path below.
                    return;
                }

                try {
                    RequestUtils.throwOnError(response);
                }
                catch (RestException e) {
                    callback.onFail(new Error(e.getMessage()));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(new Error(e.getMessage()));
                }
            }

        }, Settings.getApplicationInstanceURL(), 1);
        // The header is added before executeAsync so the asynchronous request carries it.
        client.addHeader("Authorization", authorization);
        client.executeAsync();
    }

    /**
     * Requests information about the current token.
     *
     * @param callback The callback
     */
    public void getTokenInfo(final Callback callback) {
        String authorization = "";
        try {
            EncryptedStore store = EncryptedStore.getInstance(context);
            String client_id = store.getString("client_id");
            String client_secret = store.getString("client_secret");
            Auth auth = new Auth(context, client_id, client_secret);
            authorization = auth.getAuthorization(AuthenticationType.USER_AUTHENTICATION);
        } catch (NotAuthenticatedException e) {
            callback.onFail(new Error(Code.NO_TOKEN,
                    "The access token for the requested authentication type does not exist."));
            return;
        } catch (Exception ex) {
            callback.onFail(new Error(Code.INTERNAL_ERROR,
                    "Error trying to get token info."));
            return;
        }

        RestClient client = new RestClient(new Handler() {
            public void handleMessage(android.os.Message msg) {
                RestResponse response = (RestResponse) msg.obj;
                // A 200 body that TokenInfo cannot parse is reported through onFail, not thrown.
                if (response.getStatusCode() == 200) {
                    try {
                        TokenInfo info = new TokenInfo(response.getJson());
                        callback.onSuccess(info);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFail(new Error(e.getMessage()));
                    }
                    return;
                }

                try {
                    RequestUtils.throwOnError(response);
                } catch (RestException e) {
                    callback.onFail(new Error(e.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(new Error(e.getMessage()));
                }
            }
        }, Settings.getTokenInfoUrl(), 1);
        client.addHeader("Authorization", authorization);
        client.executeAsync();
    }

    /**
     * getSocialToken allow to obtain social token for authorized application.
     *
     * @param provider Social provider the token is requested for.
     * @param callback The callback
     */
    public void getSocialToken(Auth.Provider provider, final Callback callback) {

        // A null provider is reported through the callback instead of an exception, and no request
        // is sent.
        if (provider == null) {
            callback.onFail(new Error(Code.INVALID_PARAMETER, "Provider is requerid"));
            return;
        }

        String authorization = "";
        try {
            EncryptedStore store = EncryptedStore.getInstance(context);
            String client_id = store.getString("client_id");
            String client_secret = store.getString("client_secret");
            Auth auth = new Auth(context, client_id, client_secret);
            authorization = auth.getAuthorization(AuthenticationType.USER_AUTHENTICATION);
        }
        catch (NotAuthenticatedException e) {
            callback.onFail(new Error(Code.NO_TOKEN,
                    "The access token for the requested authentication type does not exist."));
            return;
        }
        catch (Exception ex) {
            callback.onFail(new Error(Code.INTERNAL_ERROR,
                    "Error trying to get social token."));
            return;
        }

        // The provider's toString() is lowercased and appended to the social token base URL. For
        // example, a provider whose toString() is "ABC" yields base + "abc".
        String url = Settings.getSocialTokenUrl() + provider.toString().toLowerCase();
        RestClient client = new RestClient(new Handler() {
            public void handleMessage(android.os.Message msg) {
                // This try also covers the cast and the token parsing, so a malformed 200 body
                // ends in onFail.
                try {
                    RestResponse response = (RestResponse) msg.obj;
                    if (response.getStatusCode() == 200) {
                        // The body is parsed as a user-authentication token, so it must carry
                        // "access_token", "token_type", "expires_in" and "refresh_token".
                        AccessToken token = new AccessToken(context, AuthenticationType.USER_AUTHENTICATION, response.getJson());
                        callback.onSuccess(token);
                        return;
                    }

                    RequestUtils.throwOnError(response);

                } catch (RestException e) {
                    callback.onFail(new Error(e.getMessage()));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(new Error(e.getMessage()));
                }
            }
        }, url, 1);
        client.addHeader("Authorization", authorization);
        client.executeAsync();
    }

    /**
     * Gets the access token.
     *
     * @return the access token
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets the access token.
     *
     * @param token the new access token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Gets the token type.
     *
     * @return the token type
     */
    public String getTokenType() {
        return tokenType;
    }

    /**
     * Sets the token type.
     *
     * @param tokenType the new token type
     */
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Gets the expiration time.
     *
     * @return the expiration time
     */
    public Integer getExpiresIn() {
        return expiresIn;
    }

    /**
     * Sets the expiration time.
     *
     * @param expiresIn the expiration time
     */
    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Gets the refresh token.
     *
     * @return the refresh token
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Sets the refresh token.
     *
     * @param refreshToken the new refresh token
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(AuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    /**
     * Is used to differentiate the two possible values of authentication type.
     * App Authorization or User Authentication
     *
     */
    public static enum AuthenticationType {
        /**
         * Each constant's toString returns exactly its own name, which is the same text
         * Enum.name() gives.
         */
        APP_AUTHORIZATION {
            public final String toString() {
                return "APP_AUTHORIZATION";
            }
        },
        USER_AUTHENTICATION {
            public final String toString() {
                return "USER_AUTHENTICATION";
            }
        }
    }
}

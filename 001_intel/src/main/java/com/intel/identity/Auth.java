package com.intel.identity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.intel.common.Error;
import com.intel.common.Error.Code;
import com.intel.common.Settings;
import com.intel.errors.RequestUtils;
import com.intel.exception.ConnectionException;
import com.intel.exception.NotAuthenticatedException;
import com.intel.identity.AccessToken.AuthenticationType;
import com.intel.identity.ui.LoginActivity;
import com.intel.network.credentials.EncryptedStore;
import com.intel.network.NetworkReceiver;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Authentication module. The Android application <b>must</b> declare
 * {@link LoginActivity} inside its AndroidManifest.xml.
 */
public final class Auth {
    /**
     * Passed to AccessToken and used for the package lookup and for starting LoginActivity and
     * registering the connectivity receiver.
     */
    private Context context;
    /**
     * All state lives here, keyed by name; token keys end in "_user" or "_app", and storageCleanUp
     * must remove the same names storeAccessToken writes.
     */
    private EncryptedStore storage = null;
    private String clientId;
    private String clientSecret;
    /**
     * Set through setLostConnection and cleared when a user-token refresh succeeds; while true,
     * getAccessToken(type) waits before reading storage.
     */
    private boolean connectionLost = false;
    private NetworkReceiver networkReceiver = null;

	/**
     * Auth main constructor
     * 
     * Create an instance of auth allowing you to login and get tokens. It saves some configuration for login without
     * requiring to pass the parameters every time.
	 * @param context Android context, this is needed for access and save information into device
     * @param clientId This parameter is required
     * @param clientSecret This parameter is required
     * @param environment environment to use, may be null
     */
    public Auth(Context context, String clientId, String clientSecret, Settings.Environment environment) {
        this.context = context;
        // Storage is fetched before the argument check, so it is obtained even when the
        // constructor then throws.
        this.storage = EncryptedStore.getInstance(this.context);

        if (clientId == null || clientSecret == null || clientId.length() == 0 || clientSecret.length() == 0) {
            throw new IllegalArgumentException("The clientID and secretId attributes are required.");
        }
        
		// Settings.setEnvironment is a static call, so the chosen environment applies to every
		// Auth instance; a null environment leaves the current one and the stored value untouched.
		if (environment!= null) {
        	Settings.setEnvironment(environment);
        	this.storage.putString("environment", environment.toString());
        }

        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * Auth constructor
     * 
     * Create an instance of auth allowing you to login and get tokens. It saves some configuration for login without
     * requiring to pass the parameters every time.
     * @param context Android context, this is needed for access and save information into device
     * @param clientId This parameter is required
     * @param clientSecret This parameter is required
     */
    public Auth(Context context, String clientId, String clientSecret) {
		this(context, clientId, clientSecret, null);
	}

    public synchronized final void setLostConnection(boolean value) {
    	connectionLost = value;
    }

  /**
   * Initialize auth. This method is mandatory to load default settings and apply auth configuration. 
   * 
   * If an application has to authenticate as an application, this method will handle this automatically.
   *
   * @param scope specify a scope to use by the application
   * @param callback the anonymous method to catch results, calling onSuccess, onFail. See Callback for details
   * @see Callback
   */
    public synchronized final void init(final String scope , final Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback attribute is required.");
        }

        if (scope == null || scope.length() == 0) {
            callback.onFail(new Error(Code.INVALID_PARAMETER , "The scope attribute is required."));
            return;
        }

        // The stored client id, secret and scope are written only after an app token is granted,
        // so they record the last configuration that succeeded.
        final String previousClientId = this.storage.getString("client_id");
        final String previousSecretId = this.storage.getString("client_secret");
        final String previousScope = this.storage.getString("scope");

        // The user hasn't called the init function
        if (previousClientId == null && previousSecretId == null && previousScope == null) {
          this.requestAppToken(scope, callback);
        } else if (previousClientId == null || !previousClientId.equals(this.clientId) || previousSecretId == null || !previousSecretId.equals(this.clientSecret) || (previousScope == null || !previousScope.equals(scope))) {
            this.logout(new LogoutCallback(){
                @Override
                public void onSuccess() {
                    requestAppToken(scope, callback);
                }
                @Override
                public void onFail(Error error) {
                    callback.onFail(error);
                }
                });
        } else {
          // Only the app token is checked here, so this branch either re-requests the app token
          // with the stored scope or returns the stored app token.
          AuthenticationType type = AccessToken.AuthenticationType.APP_AUTHORIZATION;
          if (isTokenExpired(type)) {
            if (type == AuthenticationType.APP_AUTHORIZATION) {
                this.requestAppToken(storage.getString("scope"), callback);
            } else {
                this.refreshUserTokenAsync(callback);
            }
          } else {
            String identifierType = type == AuthenticationType.USER_AUTHENTICATION ? "_user" : "_app";

            AccessToken td = new AccessToken(this.context);
            td.setAuthenticationType(type);
            td.setExpiresIn(this.storage.getInt("expires_in" + identifierType));
            td.setRefreshToken(this.storage.getString("refresh_token" + identifierType));
            td.setTokenType(this.storage.getString("type" + identifierType));
            td.setToken(this.storage.getString("token" + identifierType));

            callback.onSuccess(td);
          }
      }
    }

    private void requestAppToken(final String scope, final Callback callback) {
        RestClient client = new RestClient(new Handler() {
              @Override
              public void handleMessage(Message message) {
                try {
                  RestResponse response = (RestResponse) message.obj;
                  if (response.getStatusCode() == 200) {
                    // The app token is expected under OAuth20.access_token; a missing key throws
                    // JSONException and is reported as INTERNAL_ERROR.
                    JSONObject accessToken = response.getBody().getJSONObject("OAuth20").getJSONObject("access_token");

                    //Save main values to check if application authorization already exists
                    storage.putString("client_id", clientId);
                    // Saved before the token itself so that the next init finds the same
                    // configuration and can reuse the stored token.
                    storage.putString("client_secret", clientSecret);
                    storage.putString("scope", scope);

                    setAccessToken(AccessToken.AuthenticationType.APP_AUTHORIZATION, accessToken, callback);
                  } else {
                    try {
                        RequestUtils.throwOnError(response);
                    } catch (Exception e) {
                        callback.onFail(new Error(e.getMessage()));
                    }

                  }
                } catch (Exception e) {
                    callback.onFail(new Error(Code.INTERNAL_ERROR , "Error trying to obtain or save app authorization token"));
                    e.printStackTrace();
                }
              }
        },  Settings.getAuthURL(), 1);

        // Credentials and scope are sent as query parameters with the client_credentials grant.
        client.addQueryParam("client_id", this.clientId);
        client.addQueryParam("client_secret", this.clientSecret);
        client.addQueryParam("scope", scope);
        client.addQueryParam("grant_type", "client_credentials");
        client.executeAsync();
    }

    private void storeAccessToken(AccessToken token) throws Exception{
        if (this.storage != null) {
            // expires_in is in seconds and the stored expiration is epoch milliseconds; for
            // example, 3600 gives now + 3,600,000.
            Long expiresAt = (new Date().getTime()) + (token.getExpiresIn() * 1000L);
            String identifierType = (token.getAuthenticationType() == AuthenticationType.USER_AUTHENTICATION) ? "_user" : "_app";

            this.storage.putString("token" + identifierType, token.getToken());
            this.storage.putString("refresh_token" + identifierType, token.getRefreshToken());
            this.storage.putInt("expires_in" + identifierType, token.getExpiresIn());
            this.storage.putString("type" + identifierType, token.getTokenType());
            this.storage.putString("token_expiration" + identifierType, String.valueOf(expiresAt));
            // This single key is shared by both token kinds, so whichever token was stored last
            // decides isLoggedIn.
            this.storage.putString("authentication_type", token.getAuthenticationType().toString());
        } else { 
            throw new Exception("Error trying to store TokenData");
        }
    }

    /**
     * Login method with default options
     * @param redirectUri url redirected after sucessfuly login
     * @param callback the anonymous method to catch results, calling onSuccess, onFail. See Callback for details
     * @see Callback
     * @see Action
     * @see Provider
     */
    public synchronized final void login(String redirectUri, Callback callback) {
      if (callback == null) {
          throw new IllegalArgumentException("The callback attribute is required.");
      }
     
      // Reuses the scope saved by a successful init; without it the login is refused with
      // NO_TOKEN.
      String scope = this.storage.getString("scope");
      if (scope != null) {
        this.login(null, scope, null, redirectUri, null, callback);
      } else {
        callback.onFail(new Error(Code.NO_TOKEN, "Unable to get scope. Did you execute init first?"));
      }
    }
    
    /**
     * Login method specifying a scope
     * Use this method if your scope is different of initial scope
     * @param scope specify a scope to use by the application 
     * @param redirectUri url redirected after sucessfuly login
     * @param callback the anonymous method to catch results, calling onSuccess, onFail. See Callback for details
     * @see Callback
     * @see Action
     * @see Provider
     */
    public synchronized final void login(String redirectUri, String scope, Callback callback) {
        this.login(null, scope, null, redirectUri, null, callback);
    }

    /**
     * Login method with all available settings
     * 
     * @param locale Locale user address to be shown login screen in appropriated language. Example: pt-br.
     * @param scope specify a scope to use by the application
     * @param provider social login provider
     * @param redirectUri url redirected after sucessfuly login
     * @param action specify whether user has acction to signin or create an account
     * @param callback the anonymous method to catch results, calling onSuccess, onFail. See Callback for details
     * @see Callback
     * @see Action
     * @see Provider
     */
    public synchronized final void login(String locale, final String scope, Provider provider, String redirectUri, Action action, Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback attribute is required.");
        }

        // Set before validation so LoginActivity can report back; the field is static, so a second
        // login replaces the callback of any pending one.
        LoginActivity.loginCallback = callback;

        if (scope == null || scope.length() == 0) {
          callback.onFail(new Error(Code.INVALID_PARAMETER, "Parameters should not be empty"));
          return;
        }

        // Stored now so that refreshUserTokenAsync can find the credentials after the user logs
        // in.
        this.storage.putString("client_id", this.clientId);
        this.storage.putString("client_secret", this.clientSecret);

        Configuration config = this.context.getResources().getConfiguration();
        Locale loc = config.locale;

        // Locale order: explicit argument, then the last stored locale, then the device locale as
        // language-country, then "en-US". The result is persisted, so later logins reuse it.
        if (locale == null) {
        	if(this.storage.getString("locale") != null){
        		locale = this.storage.getString("locale");
        	} else if (loc != null) {
	          locale =  loc.getLanguage() + "-" + loc.getCountry();
	        } else {
	          locale = "en-US"; //Default locale if nothing is returned
	        }
        }
        this.storage.putString("locale", locale);

        String PACKAGE_NAME = this.context.getPackageName();
        String CLASS_NAME = "com.intel.identity.ui.LoginActivity";

        Boolean found = false;

        //Verify if activity exists on Manifest.xml
        try {
		// GET_ACTIVITIES is needed for packageInfo.activities to be filled in. If the lookup
		// fails, the error is reported through the catch below.
		PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
          ActivityInfo[] activities = packageInfo.activities;

          for (ActivityInfo activity : activities) {
            if (activity.name.equals(CLASS_NAME)) {
              Log.d("CspAndroid", "LoginActivity found on AndroidManifest.xml");
              found = true;
              break;
            }
          }

          if (!found) {
            // On every failure path only tokens are cleared; client id, secret and scope are kept.
            this.storageCleanUp(false);
            Log.d("CspAndroid", "No LoginActivity declared on AndroidManifest.xml!");
            callback.onFail(new Error(Code.INVALID_METHOD_SEQUENCES, "LoginActivity not found, did you declared it on AndroidManifest.xml?"));
            return;
          }

            // The receiver is registered only after the activity is confirmed in the manifest.
            if (this.networkReceiver == null) {
                IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                this.networkReceiver = new NetworkReceiver();
                this.context.registerReceiver(this.networkReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.storageCleanUp(false);
          callback.onFail(new Error("Error trying to read application package. Check context parameter passed on login method."));
          return;
        }

        try {
          Intent intent = new Intent();
	        intent.setClassName(PACKAGE_NAME, CLASS_NAME);
	        // Required when starting an activity from a context that is not an Activity.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.putExtra("client_id", this.clientId);
	        intent.putExtra("client_secret", this.clientSecret);
	        intent.putExtra("scope", scope);
	        intent.putExtra("locale", locale);
	        // "signin" matches the label of Action.SIGN_IN, so a null action means sign-in.
	        intent.putExtra("action", action == null ? "signin" : action.toString());

          if (provider != null) {
            // The provider is sent lower-cased, for example GOOGLE as "google".
            intent.putExtra("provider", provider.toString().toLowerCase());
          }

          intent.putExtra("redirect_uri", redirectUri);
          this.context.startActivity(intent);
        } catch (Exception e) {
	        this.storageCleanUp(false);
          callback.onFail(new Error("Error trying to open login popup"));
        }
    }

    /**
     * Logout method 
     * 
     * Performs user logout.
     * @param callback the anonymous method to catch results, calling onSuccess, onFail. See Callback for details
     * @see Callback
     * @see LogoutCallback
     */
    public synchronized final void logout(final LogoutCallback callback) {
      if (callback == null) {
          throw new IllegalArgumentException("The callback attribute is required.");
      }
      // The client id comes from storage rather than the field, so logout works only after an init
      // or login has stored it.
      String clientId = this.storage.getString("client_id");

      if (clientId != null) {
        RestClient client = new RestClient(new Handler() {
            @Override
            public void handleMessage(Message message) {
              try {
                RestResponse response = (RestResponse) message.obj;

                if (response.getStatusCode() == 200) {
                  // Storage, including client id, secret and scope, is fully cleared on success,
                  // on server error and on exception alike.
                  storageCleanUp(true);
                  callback.onSuccess();
                } else {
                    try {
                        RequestUtils.throwOnError(response);
                    } catch (Exception e) {
                        storageCleanUp(true);
                        callback.onFail(new Error(Code.INTERNAL_ERROR,e.getMessage()));
                    }               
                }
              } catch (Exception e) {
                e.printStackTrace();
                storageCleanUp(true);
                callback.onFail(new Error(Code.INTERNAL_ERROR ,"Error trying to logout"));
              }
            }
        },  Settings.getLogoutURL(), 1);

        client.addQueryParam("clientIdentifier", clientId);
        client.executeAsync();
      } else {
        callback.onFail(new Error(Code.NO_TOKEN , "You must Authorize your application or Log in your user."));
      }
    }
    
    /*
     * Storage cleanner method. Will remove localy stored data.
     */
    public final void storageCleanUp(boolean cleanAll) {
      // Keeps storage in step with storeAccessToken; a key added there must be removed here too.
      this.storage.remove("token_user");
      this.storage.remove("refresh_token_user");
      this.storage.remove("expires_in_user");
      this.storage.remove("type_user");

      this.storage.remove("token_app");
      this.storage.remove("refresh_token_app");
      this.storage.remove("expires_in_app");
      this.storage.remove("type_app");

      this.storage.remove("authentication_type");
      
      // When false, the client configuration survives so init can still compare it; logout passes
      // true.
      if(cleanAll)
      {
          this.storage.remove("client_id");
          this.storage.remove("client_secret");
          this.storage.remove("scope");
      }

      this.storage.remove("user_id");
      this.storage.remove("token_expiration_user");
      this.storage.remove("token_expiration_app");         
  }

	/**
    * Get an OAuth 2.0 token using the specified authentication type
	* This method is not required if using getAuthorization
 	*
    * @param type type of the authentication
    * @return the stored access token
    */
    public final synchronized AccessToken getAccessToken(final AuthenticationType type) throws NotAuthenticatedException, ConnectionException {
        // If the stored user token is expired, it is refreshed.
        String identifierType = "_app";

        // Only a user request is checked for expiry and refreshed; app tokens are returned as
        // stored even when expired.
        if (type != null && type.equals(AuthenticationType.USER_AUTHENTICATION)) {
                identifierType = "_user";
    
        String currentType;
            if ((currentType = storage.getString("authentication_type")) != null) {
                AccessToken.AuthenticationType tokenType = AccessToken.AuthenticationType.valueOf(currentType);
                // On refresh this returns refreshUserToken's result directly, which is null if the
                // refresh failed.
                if (tokenType.equals(AuthenticationType.USER_AUTHENTICATION) && isTokenExpired(type))          
                  return refreshUserToken();
            }
        }

        // Wait while the connection is lost, up to 120 seconds
        int timeout = 0;
        // Blocks the calling thread, checking once a second for up to 120 seconds, releasing the
        // monitor between checks; an interrupt is caught and the wait continues.
        while (this.connectionLost) {
            try {
                this.wait(1000);
                timeout ++;
                if (timeout == 120) {
                   break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }   

        // The ConnectionException is thrown only when the wait reached its full 120 ticks; a
        // restored connection leaves timeout below that.
        if (timeout == 120) {
            throw new ConnectionException("Error to connect with the server.");
        } 
    
        String token = storage.getString("token" + identifierType);
        String refreshToken = storage.getString("refresh_token" + identifierType);
        String expirationTime = storage.getString("expires_in" + identifierType);
        String tType = storage.getString("type" + identifierType);
    
        // A null type still passes the wait above and then ends here as NotAuthenticatedException.
        if (token == null || refreshToken == null || expirationTime == null || tType == null || type == null) {
            throw new NotAuthenticatedException();
        }

        AccessToken td = new AccessToken(context);
        td.setToken(token);
        td.setRefreshToken(refreshToken);
        td.setExpiresIn(Integer.valueOf(expirationTime));
        td.setTokenType(tType);
        td.setAuthenticationType(type);
    
        return td;

    }

    /**
     * Synchronous variant used by getAccessToken(type). Any failure is only logged and null is
     * returned; getAuthorization turns that null into NotAuthenticatedException.
     */
    private AccessToken refreshUserToken() {
        AccessToken td = null;
        String userRefreshToken = storage.getString("refresh_token_user");
        String clientId = storage.getString("client_id");
        String clientSecret = storage.getString("client_secret");

        RestClient client = new RestClient(Settings.getRefreshTokenURL());
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addQueryParam("refresh_token", userRefreshToken);
        client.addQueryParam("client_id", clientId);
        client.addQueryParam("client_secret", clientSecret);
        client.addQueryParam("grant_type", "refresh_token");

        try {
            RestResponse response = client.execute(2);
            if (response.getStatusCode() == 200) {
                JSONObject accessToken = response.getBody();
        
                td = new AccessToken(context, AccessToken.AuthenticationType.USER_AUTHENTICATION, accessToken);
                // The refreshed token replaces the stored user token and its expiration.
                storeAccessToken(td);
            } else {
                RequestUtils.throwOnError(response);
            }
        } catch (Exception e) {
        	Log.e("CspAndroid", e.getMessage());
        }
        return td;
    }
	
    /**
     * Get the stored user OAuth 2.0 token.
	 * The token is passed to callback.onSuccess as an AccessToken.
	 * 
	 * @param callback the anonymous method to catch results, calling onSuccess, onFail. See Callback for details
     */
    public synchronized final void getAccessToken(final Callback callback) {
      if (callback == null) {
          throw new IllegalArgumentException("The callback attribute is required.");
      }

       	String token = this.storage.getString("token_user");
        String refreshToken = this.storage.getString("refresh_token_user");
        String expirationTime = this.storage.getString("expires_in_user");
        String type = this.storage.getString("type_user");
        String authType = this.storage.getString("authentication_type");

      // Only user-token keys are read, so an app-only state is reported as NO_TOKEN.
      if (token == null || refreshToken == null || expirationTime == null || type == null || authType == null) {
        callback.onFail(new Error(Code.NO_TOKEN , "No token available, please call login"));
      } else {
        AccessToken td = new AccessToken(this.context);
        td.setToken(token);
        td.setRefreshToken(refreshToken);
        td.setExpiresIn(Integer.valueOf(expirationTime));
        td.setTokenType(type);
        td.setAuthenticationType(AuthenticationType.valueOf(authType));
        if (isLoggedIn()) {
          try {
            if (isTokenExpired(td.getAuthenticationType())) {
              this.refreshUserTokenAsync(callback);
              return;
            }
          } catch (Exception e){
            callback.onFail(new Error(e.getMessage()));
            return;
          }
        }
        callback.onSuccess(td);
      }
    }

    /**
     * A missing expiration counts as expired. At exactly the stored millisecond the token is still
     * valid, because the comparison is strict.
     */
    private boolean isTokenExpired(final AccessToken.AuthenticationType type) {
      try {
          String expiration;
          if (type == AccessToken.AuthenticationType.USER_AUTHENTICATION) {
              expiration = storage.getString("token_expiration_user");
          } else {
              expiration = storage.getString("token_expiration_app");
          }

          if (expiration == null) {
              return true;
          }

          Long expiresAt = Long.parseLong(expiration);
          Long currentTime = new Date().getTime();  

          if (currentTime > expiresAt) {
			  return true;
          }
      } catch (Exception e) {
          e.printStackTrace();
          Log.e("CspAndroid", e.getMessage());
      }
      return false; 
    } 

    private void refreshUserTokenAsync(final Callback callback) {
        String userRefreshToken = storage.getString("refresh_token_user");
        String clientId = storage.getString("client_id");
        String clientSecret = storage.getString("client_secret");
        // With any credential missing, no request is made and NO_TOKEN is reported at once.
        if (userRefreshToken == null || clientId == null || clientSecret == null) {
          callback.onFail(new Error(Code.NO_TOKEN, "Tokens not available. Please, you need to invoke the init or login methods previously"));
        }else{
          RestClient client = new RestClient(new Handler() {
            @Override
            public void handleMessage(Message message) {
            try {
              RestResponse response = (RestResponse) message.obj;
              // Unlike the other handlers, a null response is checked here and falls through to
              // throwOnError.
              if (response != null && response.getStatusCode() == 200) {
                  // A successful refresh marks the connection as restored.
                  connectionLost = false;
                  setAccessToken(AccessToken.AuthenticationType.USER_AUTHENTICATION, response.getBody(), callback);
              } else {
                  try {
                      RequestUtils.throwOnError(response);
                  } catch (Exception e) {
                      callback.onFail(new Error(e.getMessage()));
                  }
              }
              } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(new Error(Code.NO_TOKEN , "No token available, please call login"));
              }  
            }
          },  Settings.getRefreshTokenURL(), 2);

          client.addHeader("Content-Type", "application/x-www-form-urlencoded");
          client.addQueryParam("refresh_token", userRefreshToken);
          client.addQueryParam("client_id", clientId);
          client.addQueryParam("client_secret", clientSecret);
          client.addQueryParam("grant_type", "refresh_token");

          client.executeAsync();
      }
    }

    /**
     * Check if the application is authorized or not
     * 
     * @return A boolean indicating if the application is authorized. It's different of isLoggedIn.
     */
    public synchronized final Boolean isAppAuthorized() {
        // Only the presence of the app token is checked, not its expiry.
        boolean authorized = false;
        if (this.storage != null) {
            String appToken = this.storage.getString("token_app");
            if (appToken != null) {
                authorized = true;
            }
        }
        return authorized;
    }

    /**
     * Check if the user is logged in or not
     * 
     * @return A boolean true indicates the user is logged in
     */
    public synchronized final Boolean isLoggedIn() {
       	// The last stored token type decides; AuthenticationType.valueOf throws on a stored name
       	// it does not know.
       	String currentType = this.storage.getString("authentication_type");
        
        if (currentType != null) {
	        AccessToken.AuthenticationType tokenType = AccessToken.AuthenticationType.valueOf(currentType);
            if (tokenType.equals(AuthenticationType.USER_AUTHENTICATION)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refresh tokens
     * 
     * The authorization flow will try to get a new user-access-token using the refresh token.
     * If the user is not logged in but the application is authorized, a new application token is requested.
     * 
     * @param callback the anonymous method to catch results, calling onSuccess, onFail. See Callback for details
     * @see Callback
     */
    public synchronized final void refreshToken(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback attribute is required.");
        }
        if (this.storage != null) {
            // A user token is preferred. The app token is requested only when no user is logged
            // in.
            if (isLoggedIn()) {
                refreshUserTokenAsync(callback);
            } else if (isAppAuthorized()) {
                requestAppToken(storage.getString("scope"), callback);
            } else {
                callback.onFail(new Error(Code.NO_TOKEN, "Unable to refresh token. Not authenticated."));
            }
        } else {
            callback.onFail(new Error(Code.NO_TOKEN, "Unable to access app storage. Not authenticated."));
        }
    }
   
    /**
     * Get Authorization using the specified authentication type.
     * 
     * @param type type of the authentication
     * @return String in OAuth format with Bearer prefix.
     * @throws NotAuthenticatedException If no authorization is found.
     */    
    public synchronized final String getAuthorization(AuthenticationType type) throws NotAuthenticatedException{
        AccessToken token;
		try {
			token = this.getAccessToken(type);
		    if (token == null) {
		        throw new NotAuthenticatedException();
		    } else if (token.getAuthenticationType().compareTo(type) < 0) {
		        throw new NotAuthenticatedException();
		    }        
		} catch (ConnectionException e) {
			e.printStackTrace();
            throw new NotAuthenticatedException(e);
		}
        
  		return "Bearer " + token.getToken();
    }

    /*
     * Internal method. Do not use it.
     */
    public final void setAccessToken(AccessToken.AuthenticationType type, JSONObject accessToken, Callback callback) {
        try {
            // onSuccess is called only after the token is stored; a parse or storage failure
            // becomes INTERNAL_ERROR.
            AccessToken td = new AccessToken(this.context, type, accessToken);
            this.storeAccessToken(td);
            callback.onSuccess(td);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(new Error(Code.INTERNAL_ERROR ,"Error trying to set access token."));
        }
    }

    /**
     * Enumeration of available login providers.
     */
    public enum Provider implements Parcelable {
        INTEL,
        GOOGLE,
        FACEBOOK,
        YAHOO;

        @Override
        public final int describeContents() {
            return 0;
        }

    public static final Parcelable.Creator<Provider> CREATOR
            = new Parcelable.Creator<Provider>() {
        @Override
        public final Provider createFromParcel(Parcel source) {
            // Parcels carry the ordinal, so reordering or inserting constants changes what an
            // existing parcel decodes to; an out-of-range value throws
            // ArrayIndexOutOfBoundsException.
            return Provider.values()[source.readInt()];
        }

        @Override
        public final Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

  /**
   * Enumeration for login action.
   * 
   * Use this enum if you want to use a specific login action (create account or signin)
   */
  public enum Action {
    SIGN_IN("signin"),
    CREATE("create");

    /**
     * The label, not the constant name, is what login sends as the "action" extra.
     */
    private final String label;

    private Action(String s) {
      label = s;
    }

    @Override
    public final String toString() {
      return label;
    }
  }
}

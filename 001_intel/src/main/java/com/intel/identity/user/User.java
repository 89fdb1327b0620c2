/*
 * Fetches the signed-in user's details and scopes from the user service over REST. Each call first
 * reads client_id and client_secret from the EncryptedStore and has Auth build a user-level
 * authorization header. It then sends a request to the base URL from Settings and parses a 200
 * body into UserDetails or UserScope. Other statuses go to RequestUtils.throwOnError, and
 * exceptions are rethrown as UserException. getDetails also saves the returned user id in the
 * store under user_id.
 */
package com.intel.identity.user;

import android.content.Context;

import com.intel.common.Settings;
import com.intel.errors.RequestUtils;
import com.intel.exception.NotAuthenticatedException;
import com.intel.context.exception.RestException;
import com.intel.exception.UserException;
import com.intel.identity.AccessToken;
import com.intel.identity.Auth;
import com.intel.network.credentials.EncryptedStore;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;

import org.json.JSONException;

/**
 * This class provides the API to get user details and scope
 *
 */
public class User {
  /**
   * Used only to open the EncryptedStore and to construct Auth in each call.
   */
  private Context context;
  
  /**
   * Constructor, requires the application context
   * @param context - Context of the application
   */
  public User(Context context) {
    this.context = context;
  }

  /**
   * Returns user details (user id, valid, emails and accounts)
   * @return the user details
   * @throws UserException
   */
  public UserDetails getDetails() throws UserException {
   
    UserDetails userDetails = null;
    
    String authorizationHeader = null;
    // Token setup has its own try block, so authentication problems are reported before any
    // request is built.
    try{
      EncryptedStore store = EncryptedStore.getInstance(context);
      String clientId = store.getString("client_id");
      String clientSecret = store.getString("client_secret");

      Auth auth = new Auth(context, clientId, clientSecret);
      authorizationHeader = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
   
    } catch (NotAuthenticatedException e) {
      // Caught apart from the generic case so that a missing user login gets a clearer message
      // than other setup failures.
      throw new UserException("Authentication required to get user details.", e);
    } catch (Exception e) {
      throw new UserException("Error trying to get user details.", e);
    }
    
    try{
      String userBaseURL = Settings.getUserBaseURL();
      
      //create the REST client
      RestClient rest = new RestClient(userBaseURL, "user");
      // The header value comes from the first block, which must finish or throw before this
      // request exists.
      rest.addHeader("authorization", authorizationHeader);
      
      //executing the HTTP GET
      RestResponse restResponse = rest.execute(1);
      
      //checking status code for error and abort if one is found
      if (restResponse.getStatusCode() == 200
          ) {
    
        // Only a 200 response is parsed. A body without userId, validated, emails or accounts
        // raises JSONException, which maps to the invalid-format message below.
        userDetails = new UserDetails(restResponse.getBody());
          
        //Save userId in the Encrypted Store
        EncryptedStore store = EncryptedStore.getExistingInstance();
        // No context is passed here; the store was already opened by getInstance(context) in the
        // first block before this line runs.
        store.putString("user_id", userDetails.getUserId());
        
      } else {
        // If throwOnError returns without throwing, userDetails is still null and null is
        // returned.
        RequestUtils.throwOnError(restResponse);
      }
      
      return userDetails;
  
    } catch (RestException e) {
      // Only the message is kept, so unlike the other branches the RestException is not attached
      // as the cause.
      throw new UserException(e.getMessage());
    } catch (JSONException e) {
      e.printStackTrace();
      throw new UserException("Invalid format for user details response obtained from service", e);
    } catch (Exception e) {
      e.printStackTrace();
      throw new UserException("Error trying to get user details.", e);
    }   
  }
 
  /**
   * Returns user scopes
   * @return the user scopes
   * @throws UserException
   */
  public UserScope getScopes() throws UserException {
    
    UserScope userScope = null;
    
    String authorizationHeader = null;
    try{
      EncryptedStore store = EncryptedStore.getInstance(context);
      String clientId = store.getString("client_id");
      String clientSecret = store.getString("client_secret");

      Auth auth = new Auth(context, clientId, clientSecret);
      authorizationHeader = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
    } catch (NotAuthenticatedException e) {
      throw new UserException("Authentication required to get user scopes.", e);
    } catch (Exception e) {
      throw new UserException("Error trying to get user scopes.", e);
    }
    
    try{
      String userBaseURL = Settings.getUserBaseURL();

      // Follows the same flow as getDetails with an extra scope path segment, and stores nothing
      // from the response.
      RestClient rest = new RestClient(userBaseURL, "user", "scope");
      rest.addHeader("authorization", authorizationHeader);
      
      RestResponse restResponse = rest.execute(1);
     
      if (restResponse.getStatusCode() == 200) {
        // A body without a scopes array raises JSONException, reported as an invalid-format error.
        userScope = new UserScope(restResponse.getBody());        
      } else {
        RequestUtils.throwOnError(restResponse);
      }
      
      // If throwOnError returned for a non-200 status, this is still null.
      return userScope;

    } catch (RestException e) {
      throw new UserException(e.getMessage());
    } catch (JSONException e) {
      e.printStackTrace();
      throw new UserException("Invalid format for user scopes response obtained from service", e);
    } catch (Exception e) {
      e.printStackTrace();
      throw new UserException("Error trying to get user scopes.", e);
    }    
  }
  
}

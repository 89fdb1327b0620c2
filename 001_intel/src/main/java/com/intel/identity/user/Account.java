/*
 * Holds one linked account of a user as a provider and a user name. It is filled either through
 * the setters or from a JSON object whose "provider" and "userName" fields are both required.
 */
package com.intel.identity.user;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
  
  private String provider;
  private String userName;
  
  public Account() {
  }
      
  /**
   * getString throws JSONException when either key is absent, so this constructor never hands back
   * an Account with only one field set.
   */
  public Account(JSONObject accountJSON) throws JSONException {
    provider = accountJSON.getString("provider");
    userName = accountJSON.getString("userName");
  }

  public String getProvider() {
    return provider;
  }
  public void setProvider(String provider) {
    this.provider = provider;
  }
  public String getUserName() {
    return userName;
  }
  public void setUserName(String user) {
    this.userName = user;
  }

  @Override
  public String toString() {
    return new StringBuilder().append("Account [provider=").append(provider)
        .append(", userName=").append(userName).append("]").toString();
  }
       
}

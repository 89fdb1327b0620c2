/*
 * Holds the user's scope names, read from the required scopes array of the user-scope response.
 */
package com.intel.identity.user;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserScope {
  private List<String> scopes;
  
  public UserScope() {
  }
  
  public UserScope(JSONObject userScopeJSON) throws JSONException {

    // A missing scopes key throws JSONException; an empty array gives an empty list.
    JSONArray scopeJSON = userScopeJSON.getJSONArray("scopes");
    scopes = new ArrayList<String>();
    
    for(int i = 0; i < scopeJSON.length(); i++) {
      scopes.add(scopeJSON.getString(i));
    }    
  }
  
  public List<String> getScopes() {
    return scopes;
  }
  
  public void setScopes(List<String> scopes) {
    this.scopes = scopes;
  }
  
  @Override
  public String toString() {
    // Scopes are joined with no separator, so read and write print as readwrite.
    StringBuffer scopesBuffer = new StringBuffer();
    for(String scope : scopes) {
      scopesBuffer.append(scope);
    }
    return new StringBuilder().append("UserScope [scopes=")
        .append(scopesBuffer).append("]").toString();
  }
  
}

/*
 * Holds a user's id, validation flag, email list and linked accounts, parsed from the user-details
 * response. The raw JSONObject is kept in details. jsonToObject copies it into the typed fields,
 * and each call rebuilds them from the same object.
 */
package com.intel.identity.user;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetails {
  
  private String userId;
  private String validated;
  private List<String> emails;
  private List<Account> accounts;
  /**
   * Defaults to an empty object, so calling jsonToObject after the no-argument constructor throws
   * JSONException on the missing userId key.
   */
  private JSONObject details = new JSONObject();

  public UserDetails() {
  }
    
  public UserDetails(JSONObject userDetailsJSON) throws JSONException {
   
  	this.details = userDetailsJSON;
    jsonToObject();
  }
  /**
   * Requires the userId, validated, emails and accounts keys. Both lists are replaced with new
   * ones on each call, and an empty array gives an empty list.
   */
  public void jsonToObject() throws JSONException {
    userId = details.getString("userId");  
    validated = details.getString("validated");
    
    JSONArray emailsJSON = details.getJSONArray("emails");
    emails = new ArrayList<String>();
    
    for(int i = 0; i < emailsJSON.length(); i++) {
      emails.add(emailsJSON.getString(i));
    }
    
    JSONArray acctJSON = details.getJSONArray("accounts");
    accounts = new ArrayList<Account>();
    
    for(int i = 0; i < acctJSON.length(); i++) {
      // Each element must be an object with provider and userName; otherwise the Account
      // constructor throws and parsing stops partway.
      accounts.add(new Account(acctJSON.getJSONObject(i)));
    }
  }
  
  public String getUserId() {
    return userId;
  }
  public void setUserId(String userId) {
    this.userId = userId;
  }
  public String getValidated() {
    return validated;
  }
  public void setValidated(String validated) {
    this.validated = validated;
  }
  public List<String> getEmails() {
    return emails;
  }
  public void setEmails(List<String> emails) {
    this.emails = emails;
  }
  public List<Account> getAccounts() {
    return accounts;
  }
  public void setAccounts(List<Account> accounts) {
    this.accounts = accounts;
  }

  @Override
  public String toString() {
    // Emails are joined with no separator, so a@x and b@y print as a@xb@y. Accounts are joined the
    // same way below.
    StringBuffer emailBuffer = new StringBuffer();
    for(String email : emails) {
      emailBuffer.append(email);
    }

    StringBuffer acctBuffer = new StringBuffer();
    for(Account acct : accounts) {
      acctBuffer.append(acct.toString());
    }

    return new StringBuilder().append("UserDetails [userId=").append(userId)
        .append(", validated=").append(validated).append(", emails=")
        .append(emailBuffer).append(", accounts=").append(acctBuffer).append("]")
        .toString();
  }
}

package com.intel.context.service;

import android.os.RemoteException;

import com.intel.context.service.policy.Attribute;
import com.intel.context.service.policy.JsonRequestBuilder;
import com.intel.context.service.policy.JsonRequestParser;
import com.intel.context.service.policy.XacmlPolicy;
import com.intel.context.service.policy.XacmlPolicyParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client-side wrapper over the access control binder. Each call passes a fresh
 * CFExceptionContainer through which the back end reports errors, and those are rethrown as
 * CFException. A RemoteException becomes the shared genericException.
 */
public class AccessControl
{

   private IAccessControlBinder binder;

   public enum CredentialType {
      /**
       * The code, not the ordinal, is what assertCredentials sends over the binder.
       */
      XACML_REQUEST_ATTRIBUTES_APP_ASSERTED(0);

      private int code;

      private CredentialType(int code) {
         this.code = code;
      }

      public final int getCode() {
         return code;
      }
   }

   public AccessControl(IAccessControlBinder binder) {
      this.binder = binder;
      // One instance is built here and rethrown by every method on transport failure, so its stack
      // trace points to this constructor rather than to the failing call.
      this.genericException = new CFException("There was a problem communicating with CAC",CFException.Source.CFERROR_SRC_INTERFACE,CFException.ErrorCode.CFERROR_INTERNAL);
   }

   private CFException genericException ;

   /**
    * Adds a custom access control policy to CF.
    * 
    * @param index
    *           Index to query the policy from
    * @param xml
    *           XML that describes the XACML policy.
    * @return the result reported by the back-end.
    * @exception CFException
    *               There was an error on the back-end or the call was not
    *               executed.
    */
   public boolean addPolicy(String index, String xml) throws CFException {
      boolean res;
      // Null arguments fail with the unchecked IllegalArgumentException, not with CFException.
      if (index== null || xml == null) throw new IllegalArgumentException();

      try {

         // isEmpty() is true only once the held exception is null. A new container holds a default
         // one, so the result is returned only if the binder call leaves the container cleared.
         CFExceptionContainer exception = new CFExceptionContainer();
         res = binder.addPolicy(index, xml, exception);

         // Handle exception returned by TCAC
         if (!exception.isEmpty()) {
            throw exception.getE();
         }

      } catch (RemoteException e) {
         throw genericException;
      }

      return res;

   }

   /**
    * Removes a custom access control policy from CF.
    * 
    * @param policy_index
    *           Index that contains the policy to remove.
    * @param index
    *           Index of the policy.
    * @return the result reported by the back-end.
    * @exception CFException
    *               There was an error on the back-end or the call was not
    *               executed.
    */
   public boolean removePolicy(String policy_index, String index)
         throws CFException {
      boolean res;
      if (policy_index==null || index == null) throw new IllegalArgumentException();

      try {

         CFExceptionContainer exception = new CFExceptionContainer();

         res = binder.removePolicy(policy_index, index, exception);

         // Handle exception returned by TCAC
         if (!exception.isEmpty()) {
            throw exception.getE();
         }

      } catch (RemoteException e) {
         throw genericException;
      }

      return res;
   }

   /**
    * Returns a map of <resource,policy> from CF for a given a resource
    * identifier and policy index.
    * 
    * @param policy_index
    *           Index that contains the policies to query.
    * @param resource_index
    *           Index of the policy.
    * @return a map of the policies
    * @exception CFException
    *               There was an error on the back-end or the call was not
    *               executed.
    */
   public PolicyMap getPolicies(String policy_index, String resource_index)
         throws CFException {

      if (policy_index==null || resource_index == null) throw new IllegalArgumentException();

      try {

         CFExceptionContainer exception = new CFExceptionContainer();

         PolicyMap policies = binder.getPolicies(policy_index, resource_index,
               exception);

         // Handle exception returned by TCAC
         if (!exception.isEmpty()) {
            throw exception.getE();
         }
         return policies;

      } catch (RemoteException e) {
         throw genericException;
      }

   }

   /**
    * Asserts a credential in the Policy engine for a specific credential type
    * 
    * @param credential_type
    *           Credential type. Supported types are defined by
    *           CredentialType enum
    * @param credential
    *           Credential to assert.
    * @throws CFException
    */
   public boolean assertCredentials(CredentialType credential_type,
         byte[] credential) throws CFException {

      boolean res;

      // Both the type and the credential bytes must be non-null; an empty array is passed on as
      // is.
      if (credential_type == null || credential == null) throw new IllegalArgumentException();


      try {
         CFExceptionContainer exception = new CFExceptionContainer();

         res = binder.assertCredentials(credential_type.getCode(), credential,
               exception);

         // Handle exception returned by TCAC
         if (!exception.isEmpty()) {
            throw exception.getE();
         }
      } catch (RemoteException e) {
         throw genericException;
      }

      return res;
   }

   /**
    * Asserts a credential in the Policy engine for a specific credential type
    * 
    * @param credential_type
    *           Credential type. Supported types are defined by
    *           CredentialType enum
    * @param credential
    *           Credential to assert.
    * @throws CFException
    */
   public boolean assertCredentials(CredentialType credential_type,
         String credential) throws CFException {

      boolean res;

      if (credential_type == null || credential == null) throw new IllegalArgumentException();

      try {
         // Both overloads reach the back end the same way, because this one encodes as UTF-8 and
         // delegates. UTF-8 is always supported in Java, so the catch only satisfies the checked
         // exception.
         res = assertCredentials(credential_type,
               credential.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
         throw genericException;
      }

      return res;
   }
   
   /**
    * Compares as sets, so order and duplicates are ignored: [read, read, write] matches [write,
    * read]. Neither list may be null.
    */
   private boolean isAllSame(List<String> l1, List<String> l2) {
	      if (l1.containsAll(l2) && l2.containsAll(l1))
	         return true;
	      else
	         return false;

	   }

   /**
    * Builds a XACML policy from a JSON access request and stores it under the "User" index. Each
    * of these raises CFERROR_INVALID_PARAM: malformed JSON, an empty ID or requester application,
    * a null or empty permission map, or permissions whose actions or permit flag differ.
    */
   public boolean addAccessRequest(String permission) throws CFException {
	   final String USER = "User";
	  JsonRequestParser jStr = null;
	  try
	  {
		  jStr = new JsonRequestParser(permission);
	  }
	  catch(JSONException e)
	  {
		  throw new CFException("Invalid Parameters",
				  CFException.Source.CFERROR_SRC_INTERFACE,
				  CFException.ErrorCode.CFERROR_INVALID_PARAM);
	  }
		String ID = jStr.getId();
		String requesterApp = jStr.getRequesterApplication();
		String requesterCert = jStr.getRequesterCertificate();
		String requesterUser = jStr.getRequesterUser();
		Map<String, Attribute> permissions = jStr.getPermissions();
		if (!"".equals(ID) && !"".equals(requesterApp) && permissions != null) {
			List<String> actions = new ArrayList<String>();
			if (permissions.size() > 0) {
				// All permissions must share the same actions and permit flag
				Attribute first = null;
				// The first entry is the reference and is compared with itself, which always
				// passes.
				for (Map.Entry<String, Attribute> entry : permissions.entrySet()) {
					if (first == null) {
						first = entry.getValue();
					}
					if (!(isAllSame(first.getActions(), entry.getValue().getActions()) && first
							.isPermit() == entry.getValue().isPermit())) {
						throw new CFException(
								"Invalid Parameters",
								CFException.Source.CFERROR_SRC_INTERFACE,
								CFException.ErrorCode.CFERROR_INVALID_PARAM);
					}
				}
				boolean p = first.isPermit();
				// getActions() must return an ArrayList, or this cast throws ClassCastException.
				actions = (ArrayList<String>) first.getActions();

				String policy;
				// A single action list and permit flag apply to every permission, which is why
				// they had to match above.
				XacmlPolicy pol = new XacmlPolicy(ID, requesterUser, permissions,
						requesterApp, requesterCert, actions, p);
				policy = pol.toString();
				return addPolicy(USER, policy);
			} else {
				throw new CFException("Invalid Parameters",
						CFException.Source.CFERROR_SRC_INTERFACE,
						CFException.ErrorCode.CFERROR_INVALID_PARAM);
			}
		} else {
			throw new CFException("Invalid Parameters",
					CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INVALID_PARAM);
		}

	}

  /**
   * Deletes an access request added by the host application.
   * 
   * @param request
   *           Access Request String to remove
   * @return TRUE if successful or FALSE if it is unsuccessful
   * @throws CFException
   *            There was an error on the back-end or the call was not
   *            executed.
   */
   public boolean deleteAccessRequest(String request) throws CFException {
      // The request string is the policy index inside "User". CFException passes through
      // unchanged.
      try {
          String USER ="User";

          return removePolicy(USER, request);
      } catch (CFException e) {
         throw e;
      }
   }

   /**
    * Gets the access requests made by the host application.
    * 
    * @return String representation of Access requests made for the context
    *         broker
    */
   public List<String> getAccessRequest() throws CFException {
      // Lists every policy under the "User" index as a JSON request. If any one policy fails to
      // convert, the whole call fails.
      List<String> resp = new ArrayList<String>();
      PolicyMap policies;
      String USER = "User", ALL = "All";
      try {
         policies = getPolicies(USER, ALL);
      } catch (CFException e) {
         throw e;
      }

      // Only the list stored under the "User" key is read; any other keys in the map are ignored.
      List<String> userPolicies = policies.get(USER);

      for (int i = 0; i < userPolicies.size(); ++i) {
         String request_result = null;
         try {
            request_result = convertToJson(userPolicies.get(i));
         } catch (CFException e) {
            throw e;
         }
         resp.add(request_result);

      }
      return resp;
   }

   /**
    * Converts a XACML file policy to a Json request
    * 
    * @param policy
    *           XACML file
    * @return Access request policy
    */
   private String convertToJson(String policy) throws CFException {
      // Reverse of addAccessRequest: parses the XACML text and rebuilds the JSON request fields.
      // Parse and JSON errors become CFERROR_INTERNAL with the framework source.
      String requestId;
      String requester;
      String requesterApp;
      String requesterCert;
      String requesterUser;
      List<String> actions;
      Map<String, Boolean> defaultActions = new HashMap<String, Boolean>();

      XacmlPolicyParser parser = new XacmlPolicyParser();
      try {
         parser.parse((String) policy);

      } catch (XmlPullParserException e) {
         throw new CFException(e.getMessage(),
               CFException.Source.CFERROR_SRC_FRAMEWORK,
               CFException.ErrorCode.CFERROR_INTERNAL);
      } catch (IOException e) {
         throw new CFException(e.getMessage(),
               CFException.Source.CFERROR_SRC_FRAMEWORK,
               CFException.ErrorCode.CFERROR_INTERNAL);
      }
      requestId = parser.getPolicyId();

      Map<String, String> attrs = parser.getAttributes();

      requesterApp = attrs.get("requesterApplication");
      requesterCert = attrs.get("CERTIFICATE");
      requesterUser = attrs.get("USER");
      // The requester field is always sent as an empty string.
      requester = "";

      actions = parser.getTargetActions();
      // The permit flag is policy-wide, so every action maps to the same value, for example
      // {read=true, write=true}.
      for (int i = 0; i < actions.size(); ++i) {
         boolean x = parser.isPermit();
         defaultActions.put(actions.get(i), x);
      }

      List<String> contexts = new ArrayList<String>();
      // Subscription policies are reported as the "read" context and historical ones as "create".
      // A policy with both yields both.
      if (parser.isSubscription())
         contexts.add("read");
      if (parser.isHistorical())
         contexts.add("create");

      JsonRequestBuilder jRequest = null;
      try {
         jRequest = new JsonRequestBuilder(requestId, requester, requesterApp,
               requesterCert, requesterUser, defaultActions, contexts);
      } catch (JSONException e) {
         throw new CFException(e.getMessage(),
               CFException.Source.CFERROR_SRC_FRAMEWORK,
               CFException.ErrorCode.CFERROR_INTERNAL);
      }

      return jRequest.toString();
   }

}

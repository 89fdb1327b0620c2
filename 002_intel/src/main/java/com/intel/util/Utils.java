/*
 * Static helpers shared by the service code. They cover URL encoding, filling "{key}"
 * placeholders, turning error replies into RestException, quoting values, and checking manifest
 * permissions and authorization. The private constructor stops instantiation.
 */
package com.intel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.auth.IAuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.exception.RestException;
import com.intel.internal.communication.ServiceResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Utils {
	
	private Utils() {
	}
	
	/**
	 * Encodes with UTF-8 form rules, so "a b&c" becomes "a+b%26c". If the charset is rejected, the
	 * error is printed and "" is returned.
	 */
	public static String urlEncode(String value) {
		String encoded = "";
		
		try {
			encoded = URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return encoded;
	}
	
	/**
	 * Only String, Boolean, Integer and Double values are substituted. They are compared by exact
	 * class, so a Long, a Float or a null leaves its placeholder in place. String.replace fills
	 * every occurrence: "items/{id}" with id="a b" gives "items/a+b". An encoding failure is
	 * swallowed, and substitutions made before it are kept.
	 */
	public static String substituteParams(String aTheUrl, Bundle aTheParams) {
		String services = aTheUrl;
		
		try {
			for (String key : aTheParams.keySet()) {
				Object value = aTheParams.get(key);
				
				if (value != null && (value.getClass() == String.class ||
					value.getClass() == Boolean.class ||
					value.getClass() == Integer.class ||
					value.getClass() == Double.class)) {
					
					services = services.replace("{" + key + "}", URLEncoder.encode(value.toString(), "UTF-8"));
				}
			}
		}
		catch (UnsupportedEncodingException e) {
		}
		
		return services;
	}
	
	/**
	 * Always throws. The message is taken from the first key found, in this order: error.message,
	 * then Details, then message, then the "data" text that executeResponse stores for non-JSON
	 * bodies. If none of these keys exists, getString throws a JSONException instead.
	 */
	public static void errorMessage(ServiceResponse aErrorResponse) throws Exception {
		int resposeCode = aErrorResponse.getResponseCode();
		String aReason = aErrorResponse.getReasonPhrase();
		JSONObject aResponseJson = aErrorResponse.getJson();
		
		if (aResponseJson.has("error")) {
			JSONObject err = aResponseJson.getJSONObject("error");
			String message = err.getString("message");
			throw new RestException(resposeCode, aReason, message);
		}
		else if (aResponseJson.has("Details")) {
			String message = aResponseJson.getString("Details");
			throw new RestException(resposeCode, aReason, message);
		}
		else if (aResponseJson.has("message")) {
			String message = aResponseJson.getString("message");
			throw new RestException(resposeCode, aReason, message);
		}
		else {
			String message = aResponseJson.getString("data");
			// Strips the 7-character prefix, so "Error: bad token" becomes "bad token".
			if (message.startsWith("Error: ")) {
				message = message.substring(7);
			}

			throw new RestException(resposeCode, aReason, message);
		}
	}
	
	/**
	 * Strings are wrapped in single quotes without escaping: "abc" gives "'abc'". Other values use
	 * StringBuilder.append, so 5 gives "5" and null gives "null".
	 */
	public static String formatValue(Object value) {
		StringBuilder builder = new StringBuilder();
		if(value != null && value instanceof String) {
			builder.append("'");
			builder.append(value.toString());
			builder.append("'");
		}
		else {
			builder.append(value);
		}
		
		return builder.toString();
	}
	
	/**
	 * Checks the permissions this app's own package requests in its manifest. Any exception during
	 * the lookup is logged and treated as false.
	 */
	public static boolean hasPermission(Context aTheContext, String aTheProvider) {
		String pkg = aTheContext.getPackageName();
		
		try {
			PackageInfo info = aTheContext.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			if(info.requestedPermissions != null) {
				for(String permission : info.requestedPermissions) {
					if(permission.equals(aTheProvider)) {
						return true;
					}
				}
			}
		}
		catch(Exception e) {
			Log.e("Utilities", "Error");
		}
		
		return false;
	}
	
	/**
	 * Throws instead of returning false, and names the missing permission in the message.
	 */
	public static void checkPermission(Context aTheContext, String permission) throws ContextProviderException {
		if(!hasPermission(aTheContext, permission)) {
			throw new ContextProviderException("Error enabling provider, check required permissions " + permission);
		}
	}
	
	/**
	 * Throws ContextException when isAuthorized returns false, after logging the failure.
	 */
	public static void checkIfUserIsAuthorized(IAuthInternal aTheAuth) throws ContextException {
		if(!aTheAuth.isAuthorized()) {
			Log.e("Utilities", "User not authorized");
			throw new ContextException("User not authorized, Auth.init method should be called first");
		}
	}
}

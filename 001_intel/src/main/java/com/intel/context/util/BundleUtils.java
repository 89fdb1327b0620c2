package com.intel.context.util;

import android.os.Bundle;

/**
 * 
 * Helper class that is have useful functions for working with Bundles
 * 
 */
public class BundleUtils
{
	/**
	 * Verifies if the key value pair in the Bundle object is of type
	 * the class passed as parameter
	 * @param context	Bundle object to do the verification
	 * @param type		class to verify
	 * @param key		identifier where the value pair should be
	 * @return	true if the key is absent or matches the type; false otherwise
	 */
	public static boolean hasValidType(Bundle context, Class<?> type, String key)
	{
		// An absent key counts as valid. Only a present value of another class is rejected.
		boolean hasValidType = true;

		if(context.containsKey(key)
				&& context.get(key) != null
				&& context.get(key).getClass() != type)
		{
			// Classes are compared exactly, so a subclass of type does not match.
			hasValidType = false;
		}

		return hasValidType;
	}
	
	/**
	 * Verifies if an array of objects contains an object
	 * @param value		object to search for
	 * @param values	array to iterate
	 * @return	true if the object is contained; false otherwise
	 */
	public static boolean containsValue(Object value, Object[] values)
	{
		boolean found = false;
	    boolean str = value instanceof String ;
	    for(int i = 0; i < values.length; i++) {
	      // Strings match ignoring case. Any other value must be the very same instance, not just
	      // an equal one. An empty array returns false.
	      if((str && values[i] instanceof String && ((String) value).equalsIgnoreCase((String) values[i]))
	          || value == values[i]) {
	        found = true;
	        break;
	      }
	    }
	    
	    return found;
	}
}

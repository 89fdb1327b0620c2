package com.intel.context.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Set;

/**
 * Map of policies for a service.
 * It is a map like collection.
 */
public class PolicyMap implements Parcelable
{
	/**
	 * Default constructor, constructs an empty map.
	 */
	public PolicyMap() {
		// Each policy set name maps to a list of policy strings held in a Bundle.
		policyBundle = new Bundle();
	}
	
	/**
	 * Copy constructor
	 * @param policyMap
	 */
	public PolicyMap(PolicyMap policyMap) {
		policyBundle = new Bundle(policyMap.policyBundle);
	}
	
	public PolicyMap(Parcel in) {
		readFromParcel(in);
	}
	
	// Return the number of policy sets in the PolicyMap
	public int size() {
		return policyBundle.size();		
	}
	
	// Return true if the PolicyMap is empty
	public boolean empty() {
		return policyBundle.isEmpty();
	}
	
	// Remove a policy set from the PolicyMap by its name
	public void erase(String name) {
		policyBundle.remove(name);
	}
	
	// Remove all the policy sets from the PolicyMap, which will leave it empty
	public void clear() {
		policyBundle.clear();
	}
	
	// Find whether the PolicyMap contains a policy set by its name
	public boolean containsKey(String name) {
		return policyBundle.containsKey(name);
	}
	
	// Returns a Set view of the keys contained in the PolicyMap
	public Set<String> getKeys() {
		return policyBundle.keySet();
	}

	// Returns the policies corresponding to the given name
	public List<String> get(String name) {
		// Returns null when the name is absent or is not stored as a string list.
		return policyBundle.getStringArrayList(name);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(policyBundle);		
	}
	
	private void readFromParcel(Parcel in) {
		// Read without a class loader, which is enough for string lists.
		policyBundle = in.readBundle();
	}
	
	public static final Parcelable.Creator<PolicyMap> CREATOR = new Parcelable.Creator<PolicyMap>() {
		public final PolicyMap createFromParcel( Parcel in )
		{
			return new PolicyMap(in);
		}

		public final PolicyMap[] newArray( int size )
		{
			return new PolicyMap[size];
		}
	};

	@Override
	public boolean equals(Object obj) {
		if ( this == obj ) {
			return true;
		}
		if ( null == obj ) {
			return false;
		}
		if ( ! ( obj instanceof PolicyMap ) ) {
			return false;
		}
		PolicyMap mapping = (PolicyMap)obj;
		// Two maps are equal exactly when their bundles hold the same keys and values.
		if ( !policyBundle.keySet().equals(mapping.policyBundle.keySet()) ) {
			return false;
		}
		for ( String key : policyBundle.keySet() ) {
			Object value = policyBundle.get(key);
			Object other = mapping.policyBundle.get(key);
			if ( null == value ? null != other : !value.equals(other) ) {
				return false;
			}
		}
		return true;
	}	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: a null bundle gives 31 + 0 = 31.
		result =  prime + ( ( policyBundle == null ) ? 0 : contentHash(policyBundle) );
		return result;
	}

	private static int contentHash(Bundle bundle) {
		int hash = 0;
		for ( String key : bundle.keySet() ) {
			Object value = bundle.get(key);
			hash += key.hashCode() ^ ( ( value == null ) ? 0 : value.hashCode() );
		}
		return hash;
	}
	
	private Bundle policyBundle;
}

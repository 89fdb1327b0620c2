/*
 * Holds the postal-address fields of a user profile as plain strings; UserProfile fills them from,
 * and writes them to, the location object nested under extended.
 */
package com.intel.identity.profile;

public class LocationData {
	/**
	 * All five fields start null, so toString prints "null" for any field never set, and
	 * UserProfile.objectToJson leaves such fields out, since org.json drops a key put with a null
	 * value.
	 */
	private String country;
	private String locality;
	private String region;
	private String street;
	private String zipCode;
	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocationData [country=");
		builder.append(country);
		builder.append(", locality=");
		builder.append(locality);
		builder.append(", region=");
		builder.append(region);
		builder.append(", street=");
		builder.append(street);
		builder.append(", zipCode=");
		builder.append(zipCode);
		builder.append("]");
		return builder.toString();
	}
	
}

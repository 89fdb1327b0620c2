/*
 * Holds a user's first and last name for the basic section of a user profile; both start as empty
 * strings, so the getters return "" rather than null until a setter runs.
 */
package com.intel.identity.profile;

public class BasicData{
	private String firstName="";
	private String lastName="";

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("BasicData [firstName=");
		builder.append(firstName);
		builder.append(", lastName=");
		builder.append(lastName);
		builder.append("]");
		return builder.toString();
	}
}

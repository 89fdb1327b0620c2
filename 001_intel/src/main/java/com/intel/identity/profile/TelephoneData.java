/*
 * Holds mobile, home and work telephone numbers for the telephone object nested under extended in
 * a user profile.
 */
package com.intel.identity.profile;

public class TelephoneData {
	
    private String mobile;
	private String home;
	private String work;
	
	/**
	 * Leaves all three numbers null; UserProfile uses this form and then sets each one from JSON.
	 */
	public TelephoneData() {
	}
	
	/**
	 * Arguments go in mobile, home, work order; all three are Strings, so a call with them swapped
	 * still compiles.
	 */
	public TelephoneData(String mobile, String home, String work) {
		this.mobile= mobile;
		this.home=home;
		this.work=work;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getWork() {
		return work;
	}

	public void setWork(String work) {
		this.work = work;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TelephoneData [mobile=");
		builder.append(mobile);
		builder.append(", home=");
		builder.append(home);
		builder.append(", work=");
		builder.append(work);
		builder.append("]");
		return builder.toString();
	}
}

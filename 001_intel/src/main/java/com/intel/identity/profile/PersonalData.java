/*
 * Holds the personal section of a user profile (birthday, marital status, education, occupation,
 * gender, language) as strings that UserProfile copies to and from its personal JSON object.
 */
package com.intel.identity.profile;

public class PersonalData{
	/**
	 * Unlike the other fields, birthday starts null; UserProfile.jsonToObject stores a string here
	 * in every case, turning a JSON null into "", so null only remains on an instance that has
	 * never been parsed.
	 */
	private String birthday=null;
	/**
	 * The remaining fields start as empty strings, so their getters return null only after a
	 * setter is given null.
	 */
	private String maritalStatus="";
	private String education="";
	private String occupation="";
	private String gender="";
	private String language="";
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getBirthday() {
		return birthday;
	}
	public String getMaritalStatus() {
		return maritalStatus;
	}
	public String getEducation() {
		return education;
	}
	public String getOccupation() {
		return occupation;
	}
	public String getGender() {
		return gender;
	}
	public String getLanguage() {
		return language;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("PersonalData [birthday=");
		builder.append(birthday);
		builder.append(", maritalStatus=");
		builder.append(maritalStatus);
		builder.append(", education=");
		builder.append(education);
		builder.append(", occupation=");
		builder.append(occupation);
		builder.append(", gender=");
		builder.append(gender);
		builder.append(", language=");
		builder.append(language);
		builder.append("]");
		return builder.toString();
	}
}

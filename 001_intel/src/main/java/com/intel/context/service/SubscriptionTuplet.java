/*
 * Holds a subscription's identifier, includeAllData flag and options, and carries them between
 * Android processes as a Parcelable. writeToParcel and readFromParcel handle the fields in the
 * same order. CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class SubscriptionTuplet implements Parcelable {

	public SubscriptionTuplet() {
		
	}
	
	public SubscriptionTuplet(String identifier, boolean includeAllData,
			String options) {
		super();
		setIdentifier(identifier);
		setIncludeAllData(includeAllData);
		setOptions(options);
	}

	/**
	 * The fields are public, so callers can read or set them without the accessors.
	 */
	public String identifier;

	public boolean includeAllData;

	public String options;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel( Parcel out, int flags )
	{
		out.writeString(identifier);
		// writeValue stores a type tag with the boxed flag, which lets readValue on the other side
		// rebuild a Boolean before it is unboxed.
		out.writeValue(new Boolean(includeAllData));
		out.writeString(options);
	}

	public static final Creator<SubscriptionTuplet> CREATOR = new Creator<SubscriptionTuplet>() {
		public SubscriptionTuplet createFromParcel(Parcel in) {
			return new SubscriptionTuplet(in);
		}

		public SubscriptionTuplet[] newArray(int size) {
			return new SubscriptionTuplet[size];
		}
	};

	private void readFromParcel( Parcel in )
	{
		identifier = in.readString();
		includeAllData = Boolean.class.cast(in.readValue(Boolean.class.getClassLoader())).booleanValue();
		options = in.readString();
	}

	private SubscriptionTuplet( Parcel in )
	{
		readFromParcel(in);
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public boolean isIncludeAllData() {
		return includeAllData;
	}

	public void setIncludeAllData(boolean includeAllData) {
		this.includeAllData = includeAllData;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}
}

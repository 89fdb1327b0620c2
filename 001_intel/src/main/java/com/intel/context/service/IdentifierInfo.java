/*
 * Holds metadata about one identifier and carries it between processes as a Parcelable. The fields
 * are public and also reachable through plain getters and setters. writeToParcel and
 * readFromParcel must handle the fields in the same order and with matching methods, because
 * CREATOR rebuilds an instance by reading the parcel back in that exact order.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class IdentifierInfo implements Parcelable {

	/**
	 * This constructor is used only by CREATOR, which fills the object from a parcel.
	 */
	private IdentifierInfo(Parcel in) {
		readFromParcel(in);
	}

	public IdentifierInfo() {
	}
	
	/**
	 * Every argument is stored through its setter, and the setters assign without checks.
	 */
	public IdentifierInfo(String name, String description, String schema, boolean multiValued, Duration timeProjectionWindow, 
			int locationProjectionRadius, int maxAge, int maxItemCount, boolean encrypted)
    {
    	setName(name);
	    setDescription(description);
	    setSchema(schema);
	    setMultiValued(multiValued);
	    setTimeProjectionWindow(timeProjectionWindow);
	    setLocationProjectionRadius(locationProjectionRadius);
	    setMaxAge(maxAge);
	    setMaxItemCount(maxItemCount);
	    setEncrypted(encrypted);
    }

	public String name; /** Unique name of the identifier. */
	public String description; /** Detailed description of the identifier. */
	public String schema; /** Expected schema of the item values. */
	public boolean multiValued; /** Set if identifier has multiple values per data set at a single point in time. */
	public Duration timeProjectionWindow; /** Window for time projection. */
	public int locationProjectionRadius; /** Expected value in meters. */
	public int maxAge; /** Expected value in seconds. */
	public int maxItemCount; /** Expected value for size of indicator value history. */
	public boolean encrypted; /** If true, indicates that the item value is encrypted. */

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public boolean isMultiValued() {
		return multiValued;
	}

	public void setMultiValued(boolean multiValued) {
		this.multiValued = multiValued;
	}

	public Duration getTimeProjectionWindow() {
		return timeProjectionWindow;
	}

	public void setTimeProjectionWindow(Duration timeProjectionWindow) {
		this.timeProjectionWindow = timeProjectionWindow;
	}

	public int getLocationProjectionRadius() {
		return locationProjectionRadius;
	}

	public void setLocationProjectionRadius(int locationProjectionRadius) {
		this.locationProjectionRadius = locationProjectionRadius;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public int getMaxItemCount() {
		return maxItemCount;
	}

	public void setMaxItemCount(int maxItemCount) {
		this.maxItemCount = maxItemCount;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
        out.writeString(description);
        out.writeString(schema);
        // The booleans go through writeValue, which adds a type tag, so they must be read with
        // readValue rather than readInt. Swapping any two lines here without swapping them in
        // readFromParcel would silently exchange fields, for example maxAge and maxItemCount.
        out.writeValue(new Boolean(multiValued));
        // A null window is written as a null-tagged value and read back as null.
        out.writeValue(timeProjectionWindow);
        out.writeInt(locationProjectionRadius);
        out.writeInt(maxAge);
        out.writeInt(maxItemCount);
        out.writeValue(new Boolean(encrypted));
	}

	private void readFromParcel(Parcel in) {
		name = in.readString();
		description = in.readString();
		schema = in.readString();
		// The cast unboxes the Boolean. writeToParcel always writes a non-null Boolean here, so
		// the unboxing succeeds.
		multiValued = (Boolean) in.readValue( Boolean.class.getClassLoader() );
		timeProjectionWindow = (Duration) in.readValue( Duration.class.getClassLoader() );
		locationProjectionRadius = in.readInt();
		maxAge = in.readInt();
		maxItemCount = in.readInt();
		encrypted = (Boolean) in.readValue( Boolean.class.getClassLoader() );
	}

	/**
	 * Parcel uses CREATOR to rebuild instances, and newArray to build typed arrays of them.
	 */
	public static final Parcelable.Creator<IdentifierInfo> CREATOR = new Parcelable.Creator<IdentifierInfo>() {
		public final IdentifierInfo createFromParcel(Parcel in) {
			return new IdentifierInfo(in);
		}

		public final IdentifierInfo[] newArray(int size) {
			return new IdentifierInfo[size];
		}
	};
}

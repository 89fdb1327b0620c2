package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Location tag.
 */
public class LocationConstraint implements Parcelable{
	public LocationConstraint() {
		
	}
	
	/**
	 * Stores the given references as they are, without checking them.
	 */
	public LocationConstraint(ConstraintType mytype, LocationCoordinate mynw, 
			LocationCoordinate myse, double myradius) {
		type=mytype;
		nw=mynw;
		se=myse;
		radius=myradius;
	}
	
	public ConstraintType type;
	public LocationCoordinate nw;
	public LocationCoordinate se;
	public double radius;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The enum goes through writeValue as a Serializable, so it must be read back with
		// readValue in the same position.
		out.writeValue(type);
		out.writeValue(nw);
		out.writeValue(se);
		out.writeDouble(radius);
	}
	
	private void readFromParcel( Parcel in ) {
		type = (ConstraintType) in.readValue(ConstraintType.class.getClassLoader());
		nw = (LocationCoordinate) in.readValue(LocationCoordinate.class.getClassLoader());
		se = (LocationCoordinate) in.readValue(LocationCoordinate.class.getClassLoader());
		radius = in.readDouble();
	}
	
	private LocationConstraint( Parcel in ) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<LocationConstraint> CREATOR = new Parcelable.Creator<LocationConstraint>() {
		public final LocationConstraint createFromParcel( Parcel in )
		{
			return new LocationConstraint(in);
		}

		public final LocationConstraint[] newArray( int size )
		{
			return new LocationConstraint[size];
		}
	};

	/**
	 * Type of matching algorithm.
	 */
	public enum ConstraintType {
		CURRENT_LOCATION, /** Match items with the current location of the device. */
	    RECTANGULAR, /** Match - if supplied - the data set location with a rectangle. */
	    RADIUS /** Match - if supplied - the data set location with a circle. */
	};

	/**
	 * radius is compared with ==, so NaN never matches.
	 */
	@Override
	public boolean equals(Object compareObj)
	{	
		if ( this == compareObj ) {
			return true;
		}
		if ( null == compareObj ) {
			return false;
		}
		if ( !(compareObj instanceof LocationConstraint) ) {
			return false;
		}
		LocationConstraint compareTo = (LocationConstraint)compareObj;
		if ( type == compareTo.type && 
			 ( null == nw ? null == compareTo.nw : nw.equals(compareTo.nw) ) &&
			 ( null == se ? null == compareTo.se : se.equals(compareTo.se) ) &&
			 radius == compareTo.radius ) {
			return true;
		}
		return false;
	}

	/**
	 * Consistent with equals: nw and se are left out so the result does not
	 * depend on how LocationCoordinate computes its own hash code.
	 */
	@Override
	public int hashCode()
	{
		long bits = (radius == 0.0) ? 0L : Double.doubleToLongBits(radius);
		int result = (type == null) ? 0 : type.hashCode();
		return 31 * result + (int) (bits ^ (bits >>> 32));
	}
}

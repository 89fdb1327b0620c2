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
	 * type, nw and se must be non-null on this object, or equals throws NullPointerException.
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
		if ( type.equals(compareTo.type) && 
			 nw.equals(compareTo.nw) &&
			 se.equals(compareTo.se) &&
			 radius == compareTo.radius ) {
			return true;
		}
		return false;
	}
}

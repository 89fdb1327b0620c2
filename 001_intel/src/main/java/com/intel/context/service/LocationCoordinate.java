package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Geographic point in degrees, as carried by Item and LocationConstraint.
 */
public class LocationCoordinate implements Parcelable {
	public double latitude;
	public double longitude;

	public LocationCoordinate() {
	}

	public LocationCoordinate(double latitudeValue, double longitudeValue) {
		latitude = latitudeValue;
		longitude = longitudeValue;
	}

	private LocationCoordinate(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LocationCoordinate> CREATOR = new Parcelable.Creator<LocationCoordinate>() {
		public LocationCoordinate createFromParcel(Parcel in) {
			return new LocationCoordinate(in);
		}

		public LocationCoordinate[] newArray(int size) {
			return new LocationCoordinate[size];
		}
	};
}

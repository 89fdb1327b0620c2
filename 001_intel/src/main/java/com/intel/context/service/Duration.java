/*
 * Wraps an int count of nanoseconds and copies it through a parcel as a single int.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class Duration implements Parcelable {
	/**
	 * Being an int, it holds at most 2147483647 nanoseconds, about 2.15 seconds, and any int is
	 * accepted, including negative ones.
	 */
	public int nanoseconds;

	private Duration(Parcel in) {
		readFromParcel(in);
	}

	public Duration() {
	}

	public Duration(int nanosecs) {
		setNanoseconds(nanosecs);
	}

	public int getNanoseconds() {
		return this.nanoseconds;
	}

	public void setNanoseconds(int nanoseconds) {
		this.nanoseconds = nanoseconds;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nanoseconds);
	}

	private void readFromParcel(Parcel source) {
		nanoseconds = source.readInt();
	}

	public static final Parcelable.Creator<Duration> CREATOR = new Parcelable.Creator<Duration>() {
		public Duration createFromParcel(Parcel in) {
			return new Duration(in);
		}

		public Duration[] newArray(int size) {
			return new Duration[size];
		}
	};

}

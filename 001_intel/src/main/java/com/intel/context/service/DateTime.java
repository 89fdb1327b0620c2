/*
 * Represents a point in time as a GMT time value with an int offset and an unknown flag; it is
 * parcelable and compared by all three fields.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTime implements Parcelable {
	public boolean unknown;
	public long gmtTime;
	public int offset;

	private DateTime(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Leaves unknown false and offset 0, so a new instance has every field at zero or false.
	 */
	public DateTime() {
		setGmtTime(0);
	}

	public DateTime(boolean unknownValue, long gmtTimeValue, int offsetValue) {
		setUnknown(unknownValue);
		setGmtTime(gmtTimeValue);
		setOffset(offsetValue);
	}

	public boolean isUnknown() {
		return unknown;
	}

	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}

	public long getGmtTime() {
		return gmtTime;
	}

	public void setGmtTime(long gmtTime) {
		this.gmtTime = gmtTime;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		// The flag is written as a boxed Boolean through writeValue, which tags its type.
		// readFromParcel must read it with readValue and unbox it before reading the long and int
		// in the same order.
		Boolean tempUnknown = new Boolean(unknown);
		dest.writeValue(tempUnknown);
		dest.writeLong(gmtTime);
		dest.writeInt(offset);
	}

	private void readFromParcel(Parcel in) {
		unknown = (Boolean) in.readValue(Boolean.class.getClassLoader());
		gmtTime = in.readLong();
		offset = in.readInt();
	}

	public static final Parcelable.Creator<DateTime> CREATOR = new Parcelable.Creator<DateTime>() {
		public DateTime createFromParcel(Parcel in) {
			return new DateTime(in);
		}

		public DateTime[] newArray(int size) {
			return new DateTime[size];
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object compareObj) {
		// Two instances are equal only when unknown, gmtTime and offset all match; for example, an
		// unknown time never equals a known one with the same gmtTime.
		if (this == compareObj) {
			return true;
		}
		if (compareObj == null) {
			return false;
		}
		if (!(compareObj instanceof DateTime)) {
			return false;
		} else {
			DateTime compare = (DateTime) compareObj;
			if (this.isUnknown() == compare.isUnknown()
					&& this.getGmtTime() == compare.getGmtTime()
					&& this.getOffset() == compare.getOffset()) {
				return true;
			}

		}
		return false;
	}
}

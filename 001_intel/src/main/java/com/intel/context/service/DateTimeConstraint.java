/*
 * Pairs a constraint kind, SPECIFIC or UNCONSTRAINED, with an optional DateTime value and sends
 * both through a parcel using writeValue and readValue.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DateTimeConstraint implements Parcelable {
	public static enum ConstraintType {
		SPECIFIC, UNCONSTRAINED
	}

	public DateTimeConstraint.ConstraintType type;
	public DateTime value;

	private DateTimeConstraint(Parcel in) {
		readFromParcel(in);
	}

	public DateTimeConstraint() {

	}

	public DateTimeConstraint(DateTimeConstraint.ConstraintType mytype,
			DateTime myvalue) {
		type = mytype;
		value = myvalue;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * writeValue tags each object with its kind: the enum goes as a Serializable and the DateTime
	 * as a Parcelable. A null in either field is written as null and read back as null.
	 */
	public void writeToParcel(Parcel out, int flags) {

		out.writeValue(type);
		out.writeValue(value);
	}

	/**
	 * The class loaders let readValue resolve the classes named in the parcel, such as DateTime,
	 * whose CREATOR rebuilds the value.
	 */
	private void readFromParcel(Parcel in) {
		type = (DateTimeConstraint.ConstraintType) in
				.readValue(DateTimeConstraint.ConstraintType.class
						.getClassLoader());
		value = (DateTime) in.readValue(DateTime.class.getClassLoader());

	}

	public static final Parcelable.Creator<DateTimeConstraint> CREATOR = new Parcelable.Creator<DateTimeConstraint>() {
		public DateTimeConstraint createFromParcel(Parcel in) {
			return new DateTimeConstraint(in);
		}

		public DateTimeConstraint[] newArray(int size) {
			return new DateTimeConstraint[size];
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object compareObj) {
		if (this == compareObj) {
			return true;
		}
		if (compareObj == null) {
			return false;
		}
		if (!(compareObj instanceof DateTimeConstraint)) {
			return false;
		} else {
			DateTimeConstraint compare = (DateTimeConstraint) compareObj;
			// Enum constants are singletons, so == compares type correctly; value is compared
			// null-safely through DateTime.equals.
			if (this.type == compare.type
					&& (this.value == null ? compare.value == null
							: this.value.equals(compare.value))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Consistent with equals: value is left out because DateTime does not
	 * override hashCode.
	 */
	@Override
	public int hashCode() {
		return (type == null) ? 0 : type.hashCode();
	}
}

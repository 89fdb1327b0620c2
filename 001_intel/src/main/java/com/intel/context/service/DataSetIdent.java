/*
 * Wraps a byte array identifier that can be sent through a parcel and compared by content, so two
 * instances holding equal bytes are equal and hash alike.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class DataSetIdent implements Parcelable {
	public byte[] value;
	private int vLength;

	private DataSetIdent(Parcel in) {
		readFromParcel(in);
	}

	public DataSetIdent() {

	}

	public DataSetIdent(byte[] val) {
		setValue(val);
	}

	/**
	 * Stores a copy of val, so later changes to the caller's array do not reach this object; a
	 * null argument leaves the current value and length unchanged.
	 */
	public void setValue(byte[] val) {
		if (val != null) {
			byte[] temp = new byte[val.length];
			System.arraycopy(val, 0, temp, 0, val.length);
			this.value = temp;
			this.vLength = value.length;
		}
	}

	public byte[] getValue() {
		return this.value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(vLength);
		out.writeByteArray(value);
	}

	/**
	 * A default-constructed instance writes length 0 and a null array, which reads back as null
	 * and passes the length check.
	 */
	private void readFromParcel(Parcel in) {
		vLength = in.readInt();
		byte[] m_value = in.createByteArray();
		if (m_value != null && m_value.length != vLength)
			throw new RuntimeException("bad array lengths");
		this.value = m_value;
	}

	public static final Parcelable.Creator<DataSetIdent> CREATOR = new Parcelable.Creator<DataSetIdent>() {
		public DataSetIdent createFromParcel(Parcel in) {
			return new DataSetIdent(in);
		}

		public DataSetIdent[] newArray(int size) {
			return new DataSetIdent[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != DataSetIdent.class)
			return false;

		byte[] val = getValue();
		byte[] aux_val = ((DataSetIdent) o).getValue();
		boolean result = Arrays.equals(val, aux_val);
		return result;
	}

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(getValue());
		return result;
	}

}

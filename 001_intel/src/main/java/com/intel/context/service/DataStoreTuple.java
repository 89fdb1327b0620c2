/*
 * Holds three strings (a type, options and a value schema) with getters and setters, and copies
 * them through a parcel for Binder calls.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DataStoreTuple implements Parcelable {

	private String type;
	private String options;
	private String valueSchema;

	public DataStoreTuple() {

	}

	public DataStoreTuple(String type, String options, String valueSchema) {
		this.type = type;
		this.options = options;
		this.valueSchema = valueSchema;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getValueSchema() {
		return this.valueSchema;
	}

	public void setValueSchema(String schema) {
		this.valueSchema = schema;
	}

	/**
	 * Only CREATOR calls this, and it fills every field from the parcel.
	 */
	private DataStoreTuple(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(options);
		dest.writeString(valueSchema);
	}

	public static final Parcelable.Creator<DataStoreTuple> CREATOR = new Parcelable.Creator<DataStoreTuple>() {
		@Override
		public DataStoreTuple createFromParcel(Parcel in) {
			return new DataStoreTuple(in);
		}

		@Override
		public DataStoreTuple[] newArray(int size) {
			return new DataStoreTuple[size];
		}
	};

	private void readFromParcel(Parcel in) {
		type = in.readString();
		options = in.readString();
		valueSchema = in.readString();

	}

}

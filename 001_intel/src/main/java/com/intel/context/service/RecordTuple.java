/*
 * Carries an identifier, an options string and a dateTimeRequest string between Android processes
 * as a Parcelable. writeToParcel flattens the three strings in a fixed order. CREATOR rebuilds an
 * instance through the private Parcel constructor, which reads them back in that same order.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordTuple implements Parcelable {
	
	private String identifier;
	
	private String options;
	
	private String dateTimeRequest;
	
	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public RecordTuple() {
		
	}
	
	public RecordTuple(String identifier, String options, String dateTimeRequest) {
		super();
		this.identifier = identifier;
		this.options = options;
		this.dateTimeRequest = dateTimeRequest;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getDateTimeRequest() {
		return dateTimeRequest;
	}

	public void setDateTimeRequest(String dateTimeRequest) {
		this.dateTimeRequest = dateTimeRequest;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// All three fields are strings, so an order that differs from readFromParcel would swap
		// values silently rather than fail.
		dest.writeString(identifier);
		dest.writeString(options);
		dest.writeString(dateTimeRequest);
	}
	
	public static final Creator<RecordTuple> CREATOR = new Creator<RecordTuple>() {
        public RecordTuple createFromParcel(Parcel in) {
            return new RecordTuple(in);
        }

        public RecordTuple[] newArray(int size) {
            return new RecordTuple[size];
        }
    };

    private void readFromParcel(Parcel in) {
    	identifier = in.readString();
    	options = in.readString();
    	dateTimeRequest = in.readString();
    }

    private RecordTuple(Parcel in) {
        readFromParcel(in);
    }
}

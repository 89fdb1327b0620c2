package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable indicator value. writeToParcel and readFromParcel must keep the order dataSet,
 * referenceLocation, three times, value.
 */
public class Item implements Parcelable
{
	/**
	 * Only referenceTime starts set, to a fresh DateTime; the other fields stay null.
	 */
	public Item(){	
		referenceTime = new DateTime();
	}
	
	public Item(DataSetIdent dataSet, LocationCoordinate referenceLocation,
            DateTime referenceTime, DateTime createdTime, DateTime receivedTime, String val)
    {
		setDataSet(dataSet); 
    	setReferenceLocation(referenceLocation); 
    	setCreatedTime(createdTime); 
    	setReceivedTime(receivedTime); 
    	// A null val leaves value null, because setValue ignores null.
    	setValue(val);
    	setReferenceTime(referenceTime);    	
    }
	
	public DataSetIdent dataSet; /** Data set of the indicator value. */
	public LocationCoordinate referenceLocation; /** Geographic location of the indicator value. */
	public DateTime referenceTime; /** Time to which the indicator value refers. */
	public DateTime createdTime; /** Time of the indicator value's creation. */
	public DateTime receivedTime; /** Time of the indicator value's receipt by the CAC. */
	public String value; /** Data of the indicator value. */
	
	/**
	 * Obtain the data set the item belongs to.
	 * @return Dataset identifier.
	 */
	public DataSetIdent getDataSet() {
		return dataSet;
	}
	/**
	 * Set the data set the item belongs to.
	 * @param myDataSet Dataset identifier.
	 */
	public void setDataSet(DataSetIdent myDataSet) {
		dataSet = myDataSet;
	}

	/**
	 * Obtain the location of the item.
	 * @return Location hint.
	 */
	public LocationCoordinate getReferenceLocation() {
		return referenceLocation;
	}
	/**
	 * Set the location of the item.
	 * @param l Location hint.
	 */
	public void setReferenceLocation(LocationCoordinate l) {
		referenceLocation = l;
	}

	/**
	 * Obtain the reference time of the item.
	 * @return Reference time
	 */
	public DateTime getReferenceTime() {
		return referenceTime;
	}
	/**
	 * Set the reference time of the item.
	 * @param r Reference time
	 */
	public void setReferenceTime(DateTime r) {
		referenceTime = r;
	}

	/**
	 * Obtain the item's creation time.
	 * @return Creation time.
	 */
	public DateTime getCreatedTime() {
		return createdTime;
	}

	/**
	 * Set the creation time of the item.
	 * @param c Creation time.
	 */
	public void setCreatedTime(DateTime c) {
		createdTime = c;
	}

	/**
	 * Obtain the time when the item was received at CAC.
	 * @return Received time.
	 */
	public DateTime getReceivedTime() {
		return receivedTime;
	}

	/**
	 * Set the time when the item is received at CAC.
	 * @param r Received time.
	 */
	public void setReceivedTime(DateTime r) {
		receivedTime = r;
	}
	
	/**
	 * Null is ignored, so setValue(null) keeps the previous value and cannot clear it.
	 */
	public void setValue(String val) {
		if ( val != null ) {
			value = val;
		}
	}

	public String getValue() {
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags each entry with its type and also records null, so any of these fields
		// may be null.
		dest.writeValue(dataSet);
		dest.writeValue(referenceLocation);
		dest.writeValue(referenceTime);
		dest.writeValue(createdTime);
		dest.writeValue(receivedTime);
		dest.writeString(value);
	}
	
	private void readFromParcel( Parcel in ) {
		dataSet = (DataSetIdent) in.readValue( DataSetIdent.class.getClassLoader() );
		referenceLocation = (LocationCoordinate) in.readValue( LocationCoordinate.class.getClassLoader() );
		referenceTime = (DateTime) in.readValue( DateTime.class.getClassLoader() );
		createdTime = (DateTime) in.readValue( DateTime.class.getClassLoader() );
		receivedTime = (DateTime) in.readValue( DateTime.class.getClassLoader() );
		value = in.readString();
	}
	
	/**
	 * Reached only through CREATOR.
	 */
	private Item( Parcel in ) {
		readFromParcel(in);
	}
	
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public final Item createFromParcel( Parcel in )
		{
			return new Item(in);
		}

		public final Item[] newArray( int size )
		{
			return new Item[size];
		}
	};
}

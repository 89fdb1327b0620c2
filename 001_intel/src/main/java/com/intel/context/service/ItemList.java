package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * List of items.
 */
public class ItemList implements Parcelable
{
	/**
	 * Backed by an ArrayList, so front, back and at throw IndexOutOfBoundsException on an empty
	 * list or a bad index.
	 */
	private List<Item> inner = new ArrayList<Item>();

	public ItemList() {
	}
	
	/** 
	 * Return the number of items in the ItemList.
	 */
	public int count()
	{
		return inner.size();
	}

	/** 
	 * Return true if the ItemList is empty.
	 */
	public boolean isEmpty()
	{
		return inner.isEmpty();
	}

	/** 
	 * Remove all elements from the ItemList, which will leave it empty.
	 */
	public void clear()
	{
		inner.clear();
	}

	/** 
	 * Remove element "value" from the ItemList.
	 */
	public void remove(Item value)
	{
		// Item defines no equals, so this removes the first entry that is the same object, if
		// there is one.
		inner.remove(value);
	}

	/** 
	 * Add element "value" to the back of the ItemList.
	 *
	 * @param value item
	 */
	public void append(Item value)
	{
		inner.add(value);
	}

	/** 
	 * Return the first element of the ItemList.
	 */
	public Item front()
	{
		return inner.get(0);
	}

	/** 
	 * Return the last element of the ItemList.
	 */
	public Item back()
	{
		// On an empty list this asks for index -1 and throws.
		return inner.get(count() - 1);
	}

	/** 
	 * Index operator.
	 *
	 * @param index index
	 * 
	 * @return an element of the ItemList by index
	 */
	public Item at(int index)
	{
		return inner.get(index);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(inner);
	}
	
	private void readFromParcel( Parcel in ) {
		// Appends to the list already created by the field initialiser.
		in.readTypedList(inner, Item.CREATOR);
	}
	
	private ItemList( Parcel in ) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<ItemList> CREATOR = new Parcelable.Creator<ItemList>() {
		public final ItemList createFromParcel( Parcel in )
		{
			return new ItemList(in);
		}

		public final ItemList[] newArray( int size )
		{
			return new ItemList[size];
		}
	};
}

/*
 * Wraps an optional CFException so it can travel through a Parcel with a remote call;
 * AccessControl passes a fresh container to each binder method and throws getE() when isEmpty() is
 * false. The set flag decides whether the exception is written, so writing and reading must keep
 * one order: a Boolean flag first, then the exception only when the flag is true.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

public class CFExceptionContainer implements Parcelable
{

	private CFException e;

	private boolean set;

	public CFExceptionContainer()
	{
		super();
		set = false;

		e = new CFException();

	}

	private CFExceptionContainer(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Only e is tested for null; set is not consulted, so a fresh container, which holds a default
	 * exception, is not empty.
	 */
	public boolean isEmpty()
	{
		if (e == null)
		{
			return true;
		}

		return false;
	}

	public int describeContents()
	{
		return 0;
	}

	public CFException getE()
	{
		return e;
	}

	public void clearE()
	{
		set = false;
		e = null;
	}

	public void setE(CFException e)
	{
		if (e == null)
		{
			set = false;
		}
		else
		{
			set = true;
		}
		this.e = e;
	}

	public void writeToParcel(Parcel dest, int arg1)
	{

		dest.writeValue(new Boolean(set));

		if (set == true)
		{
			dest.writeValue(e);
		}

	}

	public void readFromParcel(Parcel in)
	{

		// Mirrors writeToParcel; when the flag is false, e becomes null, so isEmpty() then reports
		// true.
		set = (Boolean) in.readValue(Boolean.class.getClassLoader());

		if (set == true)
		{
			e = (CFException) in.readValue(CFException.class.getClassLoader());
		}
		else
		{
			e = null;
		}

	}

	public static final Parcelable.Creator<CFExceptionContainer> CREATOR = new Parcelable.Creator<CFExceptionContainer>()
	{
		public CFExceptionContainer createFromParcel(Parcel in)
		{
			return new CFExceptionContainer(in);
		}

		public CFExceptionContainer[] newArray(int size)
		{
			return new CFExceptionContainer[size];
		}
	};

}

package com.intel.context.item;

import org.json.JSONArray;

/**
 * A DeviceInformation object stores the information about the device in use,
 * corresponding to constant static information about the device itself.
 * The static information includes the device's manufacturer, model, product name,
 * storage and RAM size, phone number, CPU, brand, screen resolution and density,
 * sensors information, as well as the OS type and version.
 */
public final class DeviceInformation extends Item
{
	private String manufacturer;
	private String model;
	private String productName;
	private String brand;
	private String phoneNumber;
	private double totalStorageSize;	// Total capacity of the phone's storage
	private String cpu;
	private double totalRamSize;		// Total capacity of the device's RAM
	private String hardwareName;		// Name of the physical hardware on which the system is running
	private String board;				// Name of the underlying board
	private boolean hasExternalMemory;
	private String osType;
	private String osVersion;
	private String naturalOrientation;
	private int height;
	private int density;
	/**
	 * size is a float while height, width and density are ints, so its -1 default is stored as
	 * -1.0f.
	 */
	private float size;
	private int width;
	private JSONArray sensorsInformation;
	
	/**
	 * Numeric fields start at -1 to mark "not reported", so 0 stays a possible value. Strings and
	 * sensorsInformation start null. hasExternalMemory keeps the default false, so unset reads the
	 * same as no external memory.
	 */
	public DeviceInformation()
	{
		manufacturer = null;
		model = null;
		productName = null;
		brand = null;
		phoneNumber = null;
		totalStorageSize = -1;
		cpu = null;
		totalRamSize = -1;
		hardwareName = null;
		board = null;
		osType = null;
		osVersion = null;
		naturalOrientation = null;
		height = -1;
		density = -1;
		size = -1;
		width = -1;
		sensorsInformation = null;
	}
	
	/** Get the client device's manufacturer. */
	public final String getManufacturer()
	{
		return manufacturer;
	}
	
	/** Set the client device's manufacturer. */
	public final void setManufacturer( String manufacturer )
	{
		this.manufacturer = manufacturer;
	}
	
	/** Get the client device's model. */
	public final String getModel()
	{
		return model;
	}
	
	/** Set the client device's model. */
	public final void setModel( String model )
	{
		this.model = model;
	}
	
	/** Get the client device's product name. */
	public final String getProductName()
	{
		return productName;
	}
	
	/** Set the client device's product name. */
	public final void setProductName( String productName )
	{
		this.productName = productName;
	}
	
	/** Get the device's brand. */
	public final String getBrand()
	{
		return brand;
	}
	
	/** Set the device's brand. */
	public final void setBrand( String brand )
	{
		this.brand = brand;
	}
	
	/** Get the client's phone number. */
	public final String getPhoneNumber()
	{
		return phoneNumber;
	}
	
	/** Set the client's phone number. */
	public final void setPhoneNumber( String phoneNumber )
	{
		this.phoneNumber = phoneNumber;
	}
	
	/** Get the client device's total capacity of the phone's storage. */
	public final double getTotalStorageSize()
	{
		return totalStorageSize;
	}
	
	/** Set the client device's total capacity of the phone's storage */
	public final void setTotalStorageSize( double totalStorageSize )
	{
		this.totalStorageSize = totalStorageSize;		
	}
	
	/** Get the client device's Central Processing Unit (CPU). */
	public final String getCpu()
	{
		return cpu;
	}
	
	/** Set the client device's Central Processing Unit (CPU). */
	public final void setCpu( String cpu )
	{
		this.cpu = cpu;
	}
	
	/** Get the client device's total capacity of the device's RAM. */
	public final double getTotalRamSize()
	{
		return totalRamSize;
	}
	
	/** Set the client device's total capacity of the device's RAM. */
	public final void setTotalRamSize( double totalRamSize )
	{
		this.totalRamSize = totalRamSize;
	}
	
	/** Get the client device's hardware name. */
	public final String getHardwareName()
	{
		return hardwareName;
	}
	
	/** Set the client device's hardware name. */
	public final void setHardwareName( String hardwareName )
	{
		this.hardwareName = hardwareName;
	}
	
	/** Get the client device's Underlying Board. */
	public final String getBoard()
	{
		return board;
	}
	
	/** Set the client device's Underlying Board. */
	public final void setBoard( String board )
	{
		this.board = board;
	}
	
	/** Get the information about if the device has external memory.*/
	public final boolean hasExternalMemory()
	{
		return hasExternalMemory;
	}
	
	/** Set the information about if the device has external memory.*/
	public final void setHasExternalMemory( boolean hasExternalMemory )
	{
		this.hasExternalMemory = hasExternalMemory;
	}
	
	/** Get the client device's OS type. */
	public final String getOsType()
	{
		return osType;
	}
	
	/** Set the client device's OS type. */
	public final void setOsType( String osType )
	{
		this.osType = osType;
	}
	
	/** Get the client device's OS version. */
	public final String getOsVersion()
	{
		return osVersion;
	}
	
	/** Set the client device's OS version. */
	public final void setOsVersion( String osVersion )
	{
		this.osVersion = osVersion;
	}
	
	/** Get the client device's natural orientation. */
	public final String getNaturalOrientation()
	{
		return naturalOrientation;
	}
	
	/** Set the client device's natural orientation. */
	public final void setNaturalOrientation( String naturalOrientation )
	{
		this.naturalOrientation = naturalOrientation;
	}

	/**
	 * Get the client device's display height.
	 *
	 * @return Display device's height.
	 */
	public final int getHeight()
	{
		return height;
	}
	
	/** Set the client device's display height */
	public final void setHeight( int height )
	{
		this.height = height;
	}
	
	/** Get the client device's display density */
	public final int getDensity()
	{
		return density;
	}
	
	/** Set the client device's display density */
	public final void setDensity( int density )
	{
		this.density = density;
	}
	
	/** Get the client device's display size */
	public final float getSize()
	{
		return size;
	}
	
	/** Set the client device's display size */
	public final void setSize( float size )
	{
		this.size = size;
	}
	
	/** Get the client device's display width */
	public final int getWidth()
	{
		return width;
	}
	
	/** Set the client device's display width */
	public final void setWidth( int width )
	{
		this.width = width;
	}
	
	/** Get the client device's sensors information */
	public final JSONArray getSensorsInformation()
	{
		return sensorsInformation;
	}
	
	/** Set the client device's sensors information */
	public final void setSensorsInformation( JSONArray sensorsInformation )
	{
		// The JSONArray is kept by reference, and later changes to it show in this item.
		this.sensorsInformation = sensorsInformation;
	}
	
	@Override
	public final String getContextType()
	{
		// The returned value is the full URI, e.g. "urn:x-intel:context:type:device:information",
		// not the short name "device_information".
		return ContextType.DEVICE_INFORMATION.getIdentifier();
	}
}

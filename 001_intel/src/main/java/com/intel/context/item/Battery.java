package com.intel.context.item;

/**
 * A Battery object stores the information about battery's level and temperature.
 * Also, it can store the time on battery and the remaining battery life.
 * The status of the battery and the plugged state are also kept in this class.
 */
public final class Battery extends Item
{
	private int level;
	private int temperature;
	private long timeOnBattery;
	private long remainingBatteryLife;
	private boolean batteryPresent;
	private String status;
	private boolean plugged;
	
	public Battery()
	{
		level = -1;
		// Temperature uses -1000 as its unset mark instead of -1, which leaves -1 usable as a
		// reading. The other numeric fields use -1 for unset. batteryPresent and plugged keep the
		// Java default false, so unset cannot be told apart from a real false.
		temperature = -1000;
		timeOnBattery = -1;
		remainingBatteryLife = -1;
		status = null;
	}
	
	/** Get the battery's level. */
	public final int getLevel()
	{
		return level;
	}
	
	/** Set the battery's level. */
	public final void setLevel( int level )
	{
		this.level = level;
	}
	
	/** Get the battery's temperature. */
	public final int getTemperature()
	{
		return temperature;
	}
	
	/** Set the battery's temperature. */
	public final void setTemperature( int temperature )
	{
		this.temperature = temperature;
	}
	
	/** Get the time since battery is on use. */
	public final long getTimeOnBattery()
	{
		return timeOnBattery;
	}
	
	/** Set the time since battery is on use. */
	public final void setTimeOnBattery( long timeOnBattery)
	{
		this.timeOnBattery = timeOnBattery;
	}
	
	/** Get the information about if a battery is installed. */
	public final boolean getBatteryPresent() 
	{
		return batteryPresent;
	}
	
	/** Set the information about if a battery is installed. */
	public final void setBatteryPresent( boolean batteryPresent )
	{
		this.batteryPresent = batteryPresent;
	}
	
	/** Get the expected remaining battery life. */
	public final long getRemainingBatteryLife()
	{
		return remainingBatteryLife;
	}
	
	/** Set the expected remaining battery life. */
	public final void setRemainingBatteryLife( long remainingBatteryLife )
	{
		this.remainingBatteryLife = remainingBatteryLife;
	}
	
	/** Get the status of the battery. */
	public final String getStatus()
	{
		return status;
	}
	
	/** Set the status of the battery. */
	public final void setStatus( String status )
	{	
		this.status = status;
	}
	
	/** Get the information about if the device is plugged in power */
	public final boolean getPlugged()
	{
		return plugged;
	}
	
	/** Set the information about if the device is plugged in power */
	public final void setPlugged( boolean plugged)
	{
		this.plugged = plugged;		
	}
	
	@Override
	public final String getContextType()
	{
		return ContextType.BATTERY.getIdentifier();
	}
}

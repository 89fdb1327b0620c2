package com.intel.context.item;

/**
 * A Call object stores the information about a phone call: the caller
 * or callee, the contact name, the notification type and how many
 * times the phone rang or calls were missed.
 */
public final class Call extends Item
{
	private String caller;
	private String notificationType;
	private String contactName;
	private int ringQuantity;
	private int missedQuantity;
	
	public Call()
	{
		caller = null;
		notificationType = null;
		contactName = null;
		// -1 marks counts not yet set, so 0 rings or 0 missed calls stay distinct values. The
		// string fields stay null until set.
		ringQuantity = -1;
		missedQuantity = -1;
	}

	/** Get the caller or callee. */
	public final String getCaller()
	{
		return caller;
	}
	
	/** Set the caller or callee. */
	public final void setCaller( String caller )
	{
		this.caller = caller;
	}
	
	/** Set the phone call status */
	public final void setNotificationType( String notificationType )
	{
		this.notificationType = notificationType;
	}
	
	/** Get the phone call status */
	public final String getNotificationType()
	{
		return notificationType;
	}
	
	/** Get the caller contact name */
	public final String getContactName()
	{
		return contactName;
	}
	
	/** Set the caller contact name */
	public final void setContactName( String contactName )
	{
		this.contactName = contactName;
	}
	
	/** Get the number of times the phone rang */
	public final int getRingQuantity()
	{
		return ringQuantity;
	}
	
	/** Set the number of times the phone rang */
	public final void setRingQuantity( int ringQuantity )
	{
		this.ringQuantity = ringQuantity;
	}
	
	/** Get the number of missed calls */
	public final int getMissedQuantity()
	{
		return missedQuantity;
	}
	
	/** Set the number of missed calls */
	public final void setMissedQuantity( int missedQuantity )
	{
		this.missedQuantity = missedQuantity;
	}
	
	@Override
	public final String getContextType()
	{
		return ContextType.CALL.getIdentifier();
	}
}

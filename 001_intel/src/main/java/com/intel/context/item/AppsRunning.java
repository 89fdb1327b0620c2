package com.intel.context.item;

import com.intel.context.item.runningapplication.RunningApplicationInfo;

import java.util.List;

/**
 * A AppsRunning object stores the information about the applications
 * running in the device: the current one and the latest ones.
 */
public final class AppsRunning extends Item
{
	private RunningApplicationInfo currentApplication;
	private List< RunningApplicationInfo > latestApplications;
	
	public AppsRunning()
	{
		// Both fields stay null until set. getLatestApplications returns the stored list itself,
		// so a caller's changes show here.
		currentApplication = null;
		latestApplications = null;
	}
	
	@Override
	public final String getContextType()
	{
		return ContextType.APPS.getIdentifier();
	}
	
	/** Get the current application running in the device */
	public final RunningApplicationInfo getCurrentApplication()
	{
		return currentApplication;
	}
	
	/** Set the current application running in the device */
	public final void setCurrentApplication( RunningApplicationInfo
			currentApplication )
	{
		this.currentApplication = currentApplication;
	}
	
	/** Get the latest application running in the device */
	public final List< RunningApplicationInfo > getLatestApplications()
	{
		return latestApplications;
	}
	
	/** Set the latest application running in the device */
	public final void setLatestApplications( List< RunningApplicationInfo >
			latestApplications )
	{
		this.latestApplications = latestApplications;
	}
}

package com.intel.context.item;

import com.intel.context.item.installedapplication.InstalledApplicationInfo;

import java.util.List;

/**
 * A AppsInstalled object stores the information about the applications
 * installed in the device.
 */
public final class AppsInstalled extends Item
{	
	private List< InstalledApplicationInfo > installedApplications;
	
	public AppsInstalled ()
	{
		// The list is null, not empty, until set, so callers must check. The getter returns the
		// stored list itself.
		installedApplications = null;
	}
	
	/** Get the list of installed application */
	public final List< InstalledApplicationInfo > getInstalledApplications()
	{
		return installedApplications;
	}

	/** Set the list of installed application */
	public final void setInstalledApplications( List
			< InstalledApplicationInfo > installedApplications )
	{
		this.installedApplications = installedApplications;
	}
	
	@Override
	public final String getContextType()
	{
		return ContextType.INSTALLED_APPS.getIdentifier();
	}
}

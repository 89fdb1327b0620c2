package com.intel.context.service.accesspolicy;

import java.util.List;

/**
 * Informations add for a JSON access list.
 *
 *
 */
public class AccessListImplementation implements AccessInterface{

	private List<String> mlist;
	
	public AccessListImplementation(){}
	
	/*Get permissions list*/
	public List<String> getAccessList()
	{
		return mlist;
	}
	
	/*Set permissions list*/
	public void setAccessList(List<String> l)
	{
		this.mlist = l;
	}
	
	/*accesslist is true*/
	public boolean isAccess()
	{
		// Always true; PermissionParser creates this type for an entry that has an "access" key.
		return true;
	}
}

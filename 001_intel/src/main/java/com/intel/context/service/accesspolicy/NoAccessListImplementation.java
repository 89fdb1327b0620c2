package com.intel.context.service.accesspolicy;

import java.util.List;

/**
 * Informations add for a JSON no access list.
 *
 *
 */
public class NoAccessListImplementation implements  AccessInterface{

	private List<String> mlist;	
	public NoAccessListImplementation(){}
	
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
	
	/*accesslist is false*/
	public boolean isAccess()
	{
		// Always false; PermissionParser creates this type for an entry that has a "noaccess" key.
		return false;
	}
}

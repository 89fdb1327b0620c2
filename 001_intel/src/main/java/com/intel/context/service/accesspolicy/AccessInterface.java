package com.intel.context.service.accesspolicy;

import java.util.List;

/**
 * Informations add for a JSON access list.
 *
 *
 */
public interface AccessInterface {
	/*get permissions list*/
	List<String> getAccessList();
	/*set permissions list*/
	void setAccessList(List<String> l);
	
	/*true for an access list, false for a no access list*/
	boolean isAccess();
}

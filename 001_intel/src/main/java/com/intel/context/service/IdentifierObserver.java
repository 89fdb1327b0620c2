package com.intel.context.service;

import android.os.RemoteException;

/**
 * This interface must be implemented by objects wanting to monitor changes in identifier availability.
 * An observer object can be added/removed using the addIdentifierObserver() and removeIdentifierObserver()
 * methods of the IdentifierQuery class. 
 * 
 * @see IdentifierQuery#addIdentifierObserver(IdentifierObserver identifierObserver)
 * @see IdentifierQuery#removeIdentifierObserver(IdentifierObserver identifierObserver)
 *
 */
public interface IdentifierObserver {

	/**
	 * Called when a new identifier becomes available. 
	 * The IdentifierInfo contains the name of the identifier and its description along with other informations.
	 * 
	 * @param info IdentifierInfo
	 * @throws RemoteException
	 */
	void newIdentifierAvailable(IdentifierInfo info) throws RemoteException;

	/**
	 * Called when the identifier isn't available. 
	 * 
	 * @param identifier String
	 * @throws RemoteException
	 */
	void identifierNotAvailable(String identifier) throws RemoteException;
}

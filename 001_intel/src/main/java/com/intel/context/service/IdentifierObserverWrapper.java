/*
 * Adapts an IdentifierObserver to the IIdentifierObserver.Stub binder type, passing both
 * availability callbacks straight to the wrapped observer.
 */
package com.intel.context.service;

import android.os.RemoteException;

class IdentifierObserverWrapper extends IIdentifierObserver.Stub {

	IdentifierObserver iobserver;
	
	IdentifierObserverWrapper(IdentifierObserver observer){
		this.iobserver = observer;
		
	}
	
	public void newIdentifierAvailable(IdentifierInfo info) throws RemoteException {
		iobserver.newIdentifierAvailable(info);
	}
	
	public void identifierNotAvailable(String identifier) throws RemoteException {
		iobserver.identifierNotAvailable(identifier);
	}
	
	/**
	 * Reports the wrapped observer's hash code, not the wrapper's own.
	 */
	public int getHash() throws RemoteException {
		return (iobserver.hashCode());
	}
}

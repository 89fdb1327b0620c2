/*
 * Client-side wrapper over IIdentifierQueryBinder. It rejects null arguments, passes a fresh
 * CFExceptionContainer to each call and throws the container's exception when the service fills
 * it. Every RemoteException is replaced by the genericException built once in the constructor, so
 * each transport failure throws that same instance.
 */
package com.intel.context.service;

import android.os.RemoteException;

import java.util.List;

public class IdentifierQuery {
	
	IIdentifierQueryBinder binder;
	CFException genericException;
		
	public IdentifierQuery(IIdentifierQueryBinder identifierQueryInterfaceBinder) {
		binder = identifierQueryInterfaceBinder;
		genericException = new CFException("There was a problem communicating with CAC", CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}

    public List<String> getContextList() throws CFException
    {
    	try {
	    	CFExceptionContainer err = new CFExceptionContainer();
	        List<String> contextList = binder.getContextList(err);
	        
	        // A non-empty container means the service recorded an error, and throwing it replaces
	        // the returned list.
	        if (!err.isEmpty()) {
				throw err.getE();
			}
	        
	        return contextList;
    	} catch (RemoteException e) {
    		throw genericException;
    	}
    }
    
    public boolean identifierExists(String identifier)throws CFException
    {
    	// A null identifier is rejected before any IPC takes place.
    	if (identifier == null) { throw new IllegalArgumentException(); }
    	
    	boolean exists;
    	
    	try {
    		// This call takes no error container, so the only failure mapped to CFException here
    		// is the transport one.
    		exists = binder.identifierExists(identifier); 
    	} catch (RemoteException e) {
    		throw genericException;
    	}
    	
    	return exists;
    }
    
    public IdentifierInfo getIdentifierInfo(String identifier) throws CFException
    {
    	if (identifier == null) { throw new IllegalArgumentException(); }
    	
    	try {
	    	CFExceptionContainer err = new CFExceptionContainer();
	        IdentifierInfo identifierInfo = binder.getIdentifierInfo(identifier, err);
	        
	        if (!err.isEmpty()) {
				throw err.getE();
			}
	        
	        return identifierInfo;
    	} catch (RemoteException e) {
    		throw genericException;
    	}
    }
    
    public void addIdentifierObserver(IdentifierObserver observer) throws CFException
    {    
    	if (observer == null) {
    		throw new IllegalArgumentException();
    	}
    	
    	// A new wrapper is built on every call, and it is what is actually handed to the binder.
    	IdentifierObserverWrapper wrappedObserver = new IdentifierObserverWrapper(observer);
    	
    	try {
    		CFExceptionContainer err = new CFExceptionContainer();
    		binder.addIdentifierObserver(wrappedObserver, err);
    		
    		if (!err.isEmpty()) {
    			throw err.getE();
    		}
    	} catch (RemoteException e) {
    		throw genericException;
    	}
    }
    
    public void removeIdentifierObserver(IdentifierObserver observer) throws CFException
    {
    	if (observer == null) {
    		throw new IllegalArgumentException();
    	}
    	
    	IdentifierObserverWrapper wrappedObserver = new IdentifierObserverWrapper(observer);
    	    	
    	try {
	    	CFExceptionContainer err = new CFExceptionContainer();
	        binder.removeIdentifierObserver(wrappedObserver, err);
	        // The same container check as in the other calls turns a service-side failure into a
	        // thrown CFException.
	        if (!err.isEmpty()) {
				throw err.getE();
			}
    	} catch (RemoteException e) {
    		throw genericException;
    	}
    }  

    
	
}

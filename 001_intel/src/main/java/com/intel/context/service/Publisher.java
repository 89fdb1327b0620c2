/*
 * Client-side wrapper over IPublisherBinder for registering and unregistering context sources.
 * Each method rejects null arguments, calls the binder with a fresh CFExceptionContainer and maps
 * any RemoteException to the single genericException created in the constructor.
 */
package com.intel.context.service;

import android.os.RemoteException;

public class Publisher 
{
	IPublisherBinder binder;
	CFException genericException;
	
	public Publisher(IPublisherBinder subscriptionInterfaceBinder) {
		binder = subscriptionInterfaceBinder;
		genericException = new CFException("There was a problem communicating with CAC", CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}
	
	public void RegisterContextSource(String configurationSection, ISourceAccess sourceAccess) throws CFException 
	{
		// Nulls throw IllegalArgumentException before any IPC takes place.
		if (configurationSection == null || sourceAccess == null) throw new IllegalArgumentException();
		
		try 
		{
			// The container is examined afterwards, so service errors as well as transport failures
			// raise from this method.
			CFExceptionContainer err = new CFExceptionContainer();
			binder.RegisterContextSource(configurationSection, sourceAccess, err);
			if (!err.isEmpty()) throw err.getE();
			return;
		}
		catch (RemoteException e)
		{
			throw genericException;
		}
	}
	
	public boolean RegisterNewContextSource(String serviceId, String jarUri, String className) throws CFException
	{
		if (serviceId == null || jarUri == null || className == null) throw new IllegalArgumentException();
		
		try 
		{
			CFExceptionContainer err = new CFExceptionContainer();
			boolean success = binder.RegisterNewContextSource(serviceId, jarUri, className, err);
			// The container is consulted only on failure. A false result with an empty container
			// returns false, and a true result returns true even if the container holds an error.
			if (!success && !err.isEmpty()) throw err.getE();
			return success;
		}
		catch (RemoteException e)
		{
			throw genericException;
		}
	}
	

	public boolean UnregisterNewContextSource(String serviceId) throws CFException
	{
		// A null id is rejected before the binder is called.
		if (serviceId == null) throw new IllegalArgumentException();
		
		try 
		{
			CFExceptionContainer err = new CFExceptionContainer();
			boolean success = binder.UnregisterNewContextSource(serviceId, err);
			// The same rule applies here: only a failed call with a recorded error throws.
			if (!success && !err.isEmpty()) throw err.getE();
			return success;			
		}
		catch (RemoteException e)
		{
			throw genericException;
		}
	}
	
}

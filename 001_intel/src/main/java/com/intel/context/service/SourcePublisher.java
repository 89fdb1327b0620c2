/*
 * Forwards context updates for a data set to the publisher binder given by
 * SourceAccess.ActivateContext.
 */
package com.intel.context.service;

import android.os.RemoteException;

public class SourcePublisher {
	private ISourcePublisherBinder binder;
	SourcePublisher( ISourcePublisherBinder sourcePublisherBinder )
	{
		this.binder=sourcePublisherBinder;
	}
	
	public void publishContextUpdate(DataSetIdent identifier,
			Item item) {
		// Null arguments throw IllegalArgumentException before any binder call is made.
		if( identifier != null && item != null )
		{
			try {
				binder.PublishContextUpdate(identifier, item);
			} catch (RemoteException e) {
				// the update is dropped
			}
		} 
		else
		{
			throw new IllegalArgumentException();
		}
	}

}

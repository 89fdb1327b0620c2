/*
 * Wraps the engine binder handed to SourceAccess.init so a source can register, deregister and
 * announce identifiers. The register calls turn a failed binder call into a fatal framework
 * CFException. They also rethrow any error the remote side placed in the container. The notify
 * calls only print a failed call's stack trace.
 */
package com.intel.context.service;

import android.os.RemoteException;

public class SourceEngineAccess {
	
	private ISourceEngineAccessBinder binder;
	
	SourceEngineAccess( ISourceEngineAccessBinder engineAccessBinder )
	{
		binder = engineAccessBinder;
	}
	
	public boolean registerIdentifier(IdentifierInfo idInfo)
			throws CFException {
		CFExceptionContainer container = new CFExceptionContainer();
		boolean result;

		try {
			result = binder.RegisterIdentifier(idInfo, container);
		} catch (RemoteException e) {
			throw new CFException("Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}

		// A filled container means the remote side failed, so its exception is thrown and the
		// returned boolean is discarded.
		if (!container.isEmpty()) {
			throw container.getE();
		}

		return result;
	}
	public boolean deregisterIdentifier(String identifier) throws CFException {

		CFExceptionContainer container = new CFExceptionContainer();
		boolean result;

		try {
			result = binder.DeregisterIdentifier(identifier, container);
		} catch (RemoteException e) {
			throw new CFException("Problem communicating with CAC",
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_FATAL_ERROR);
		}

		if (!container.isEmpty()) {
			throw container.getE();
		}

		return result;
	}

	public void notifyIdentifierOnline(String identifier) {
		try {
			binder.NotifyIdentifierOnline(identifier);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void notifyIdentifierOffline(String identifier) {
		try {
			binder.NotifyIdentifierOffline(identifier);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}

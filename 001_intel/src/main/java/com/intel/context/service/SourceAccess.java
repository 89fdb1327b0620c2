package com.intel.context.service;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Binder-side entry point that forwards remote calls to the SourceAccessService it was built with.
 */
public class SourceAccess extends ISourceAccess.Stub {
	@Override
	public IBinder asBinder() {

		return this;
	}

	// The service that handles the calls
	private SourceAccessService service;

	// This is the constructor
	public SourceAccess(SourceAccessService service) {
		// Set the service
		this.service = service;
	}

	/**
	 * Does the activation of the Context Record
	 * 
	 * @return result of the activation by the service
	 * @param tuple
	 *            subscription tuplet
	 * @param identifier
	 *            ident of dataset
	 * @param _pISourcePublish
	 *            source publisher binder
	 * @param e
	 *            exception container
	 * @exception RemoteException
	 */
	public synchronized boolean ActivateContext(SubscriptionTuplet tuple,
			DataSetIdent identifier, ISourcePublisherBinder _pISourcePublish,
			CFExceptionContainer e) throws RemoteException {
		// The container is preset with a fresh CFException, so the caller always receives an
		// exception object. On failure it is replaced by the one the service threw.
		e.setE(new CFException());
		boolean result = false;

		try {
			// The raw publisher binder is wrapped so the service only ever sees SourcePublisher.
			result = service.activateContext(tuple, identifier,
					new SourcePublisher(_pISourcePublish));
		} catch (CFException _e) {
			e.setE(_e);
		}
		return result;
	}

	/**
	 * Method called to initialize the source
	 * 
	 * @param IPublisher
	 *            binder of the source engine access
	 * @exception RemoteException
	 */
	public synchronized void init(ISourceEngineAccessBinder IPublisher)
			throws RemoteException {
		// Initialize the service
		if (IPublisher != null)
			service.init(new SourceEngineAccess(IPublisher));
	}

	/**
	 * Method called to update the context
	 * 
	 * @exception RemoteException
	 */
	public synchronized void UpdateContext() throws RemoteException {
		// Update the context
		service.updateContext();
	}

	/**
	 * Does the de-activation of the Context Record
	 * 
	 * @return result of the de-activation by the service
	 * @param identifier
	 *            ident of dataset
	 * @param e
	 *            exception container
	 * @exception RemoteException
	 */
	public synchronized boolean DeactivateContext(DataSetIdent identifier,
			CFExceptionContainer e) throws RemoteException {
		// Errors caught here are passed back through the caller's container e.
		boolean result = false;
		try {
			result = service.deactivateContext(identifier);
		} catch (CFException _e) {
			e.setE(_e);
		}
		return result;
	}

	/**
	 * Delegates to the service but returns false, whatever the service returned.
	 */
	@Override
	public boolean FinalizeSource() throws RemoteException {
		service.FinalizeSource();
		return false;
	}

}

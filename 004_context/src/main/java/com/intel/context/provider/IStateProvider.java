package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.exception.ContextProviderException;

/**
 * State provider interface.<br>
 * To create a new data source create a class that implement this
 * interface.
 * 
 */
public interface IStateProvider {

	/**
	 * Start the provider with given options
	 * 
	 * @param service
	 *            the application context of Context Service
	 * @param publisher
	 *            the publisher to notify the Context Service with new sensing
	 *            values.
	 * @param options
	 *            any options the provider might need.<br>
	 *            Could be null if the provider doesn't accept options.
	 * @throws ContextProviderException
	 *             if the provider cannot start for any reason.
	 */
	public void start(Context service, IProviderPublisher publisher, Bundle options) throws ContextProviderException;

	/**
	 * Stop the provider and clear the listeners
	 */
	public void stop();
}

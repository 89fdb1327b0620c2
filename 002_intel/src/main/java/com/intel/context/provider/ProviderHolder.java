package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.core.ProviderEnableException;
import com.intel.context.exception.ContextProviderException;

/**
 * A wrapper class that holds a Provider instance together with its enabled state.
 */
public final class ProviderHolder
{
	/** The wrapped IStateProvider implementation */
	private IStateProvider provider;

	/** Is this State Provider enabled or not */
	private boolean enabled;

	/**
	 * Construct a new ProviderHolder
	 * @param provider the state provider
	 */
	public ProviderHolder(IStateProvider provider)
	{
		this.provider = provider;
		enabled = false;
	}

	@SuppressWarnings("javadoc")
	public final void start(Context appContext, ProviderManager registry, Bundle options) throws ContextProviderException, ProviderEnableException
	{
		// A second start without a stop is rejected rather than restarting the provider.
		if (!enabled)
		{
			provider.start(appContext, registry, options);
			// Set only after start returns, so a provider that throws stays disabled and can be
			// started again.
			enabled = true;
		} else
			throw new ProviderEnableException("State Provider already enabled");
	}

	@SuppressWarnings("javadoc")
	public final void stop() throws ContextProviderException
	{
		try
		{
			provider.stop();
			// Stays true if stop throws. Every failure is rethrown as ContextProviderException.
			enabled = false;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new ContextProviderException("Error stopping provider");
		}
	}

	@SuppressWarnings("javadoc")
	public final boolean isEnabled()
	{
		return enabled;
	}

}

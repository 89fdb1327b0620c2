/*
 * Tracks whether one state provider is running and guards its start and stop calls, so
 * ProviderManager can refuse a second start and skip stopping an idle provider.
 */
package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.core.ProviderEnableException;
import com.intel.context.exception.ContextProviderException;

public final class ProviderWrapper
{

  private boolean enabled;
  private IStateProvider provider;

  public ProviderWrapper(final IStateProvider provider)
  {
    this.provider = provider;
    this.enabled = false;
  }

  public final void start(final Context context, final ProviderManager publisher, final Bundle bundle) throws ContextProviderException, ProviderEnableException
  {
    // enabled becomes true only after provider.start returns, so a provider whose start throws
    // stays disabled and can be started again.
    if (!enabled)
    {
      this.provider.start(context, publisher, bundle);
      this.enabled = true;
    }
    else
    {
      throw new ProviderEnableException("State Provider already enabled");
    }
  }

  public final void stop() throws ContextProviderException
  {
    try
    {
      // Any exception from the provider becomes a ContextProviderException and leaves enabled
      // true, so the wrapper still counts as running.
      this.provider.stop();
      this.enabled = false;
    }
    catch (final Exception e)
    {
      e.printStackTrace();
      throw new ContextProviderException("Error stopping provider");
    }
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

}

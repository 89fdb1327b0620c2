package com.intel.context.provider;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.core.ProviderEnableException;
import com.intel.context.exception.ContextProviderException;

/**
 * This class model a State provider. Stores all the related information of the provider like if it
 * is enabled or not
 */
public final class ProviderState {

    /**
     * State provider
     */
    private ContextProvider provider;

    /**
     * Provider enable flag
     */
    private boolean enabled;

    /**
     * Constructor for ProviderState class
     * 
     * @param provider
     *            StateProvider to ask for start it
     */
    public ProviderState(ContextProvider provider) {
        this.provider = provider;
        this.enabled = false;
    }

    /**
     * Enables the provider so it can start getting data.
     * 
     * @param context
     *            Current Android App Context
     * @param pub
     *            ProviderManager that receives the provider's updates
     * @param configuration
     *            Bundle with the configuration
     * @throws ContextProviderException
     *             when provider cannot be enabled
     * @throws ProviderEnableException
     *             when the provider is already enabled
     */
    public final void enable(Context context, ProviderManager pub, Bundle configuration)
            throws ContextProviderException, ProviderEnableException {
        // A second enable is rejected instead of starting the provider again. If start throws,
        // enabled stays false, so enabling can be retried.
        if (!this.enabled) {
            this.provider.start(context, pub, configuration);
            // Set only after start returns normally.
            this.enabled = true;
        } else {
            throw new ProviderEnableException("State Provider already enabled"); // NOPMD
        }
    }

    /**
     * Disables the provider so it stops getting data.
     * 
     * @throws ContextProviderException
     *             when it cannot be stopped
     */
    public final void disable() throws ContextProviderException {
        // If stop throws, enabled stays true, so a later disable calls stop again. Any exception,
        // unchecked ones included, becomes a ContextProviderException that carries only the
        // message; the cause is just printed.
        try {
            this.provider.stop();
            this.enabled = false;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ContextProviderException("Error stopping provider");
        }
    }

    /**
     * Gets the enable state
     * 
     * @return A boolean representing if this provider is enabled or not
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

}

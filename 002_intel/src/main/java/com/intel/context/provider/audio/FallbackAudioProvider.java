/*
 * Chooses an audio provider when start runs and forwards stop to it. It first builds and starts
 * AudioClassificationProvider. If that throws ContextProviderException, or the CSDK classes fail
 * to load, it replaces the delegate with NativeAudioProvider and starts that instead. If the
 * fallback fails as well, its exception goes up to the caller.
 */
package com.intel.context.provider.audio;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.looper.ContextLooperCallback;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.cxx.cdf.SystemWrapper;

/**
 * Main audio provider. It first tries the CSDK based
 * AudioClassificationProvider; if that cannot be started it
 * falls back to the NativeAudioProvider.
 */
public final class FallbackAudioProvider implements IStateProvider {

    private IStateProvider delegate = null;

    @Override
    public void start(Context context, IProviderPublisher publisher,
    Bundle options) throws ContextProviderException {

        try {
            try {
                // A NoClassDefFoundError is converted to ContextProviderException, so the outer
                // catch sends it on to the fallback.
                this.delegate = new AudioClassificationProvider(
                CSDKDataLooperFactory.get(), new ContextLooperCallback(
                ContextType.AUDIO));
                this.delegate.start(context, publisher, options);
            } catch (NoClassDefFoundError exc) {
                Log.w("AudioProvider", "Main Provider - NoClassDefFoundError: " + exc.getMessage());
                throw new ContextProviderException(exc.getMessage());
            } catch (ContextProviderException exc) {
                Log.w("AudioProvider", "Main Provider - ContextProviderException: " + exc.getMessage());
                throw exc;
            }

        } catch (ContextProviderException exc) {
            try {
                this.delegate = new NativeAudioProvider(new SystemWrapper());
                this.delegate.start(context, publisher, options);
            } catch (UnsatisfiedLinkError exc1) {
                Log.w("AudioProvider", "Alternative Provider - UnsatisfiedLinkError: " + exc1.getMessage());
                throw new ContextProviderException(exc1.getMessage());
            } catch (ContextProviderException exc1) {
                Log.w("AudioProvider", "Alternative Provider - ContextProviderException: " + exc1.getMessage());
                throw exc1;
            }

        } catch (IllegalArgumentException exc) {
            throw new ContextProviderException(exc.getMessage());
        }
    }

    @Override
public void stop() {
    // Calling stop before start, or calling it twice, meets a null delegate. The resulting
    // exception is logged rather than thrown.
    try {
        this.delegate.stop();
        this.delegate = null;
    } catch (Exception exc) {
        Log.e("AudioProvider", "General Exception Stopping provider: " + exc.getClass().getSimpleName());
    }
}


}

/*
 * Exposes a MusicStateListener as a state provider. start creates the listener with the publisher
 * and context, and stop tells it to stop and then drops the reference. Any exception from the
 * listener's constructor is rethrown as a ContextProviderException that carries neither the cause
 * nor its message.
 */
package com.intel.context.provider.device.media.music;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.media.music.stateHarvester.MusicStateListener;

public class MusicProvider implements IStateProvider {

    private IProviderPublisher mPublisher = null;
    private MusicStateListener mMusicListener = null;

    public MusicProvider() {
    }

    @Override
    public void start(Context c, IProviderPublisher publisher, Bundle parameters)
            throws ContextProviderException {
        mPublisher = publisher;

        try {
            mMusicListener = new MusicStateListener(mPublisher, c);

        } catch (Exception e) {
            throw new ContextProviderException("Error enabling provider.");
        }
    }

    @Override
    public void stop() {
        // stop relies on the listener that a successful start created.
        mMusicListener.stop();
        mMusicListener = null;
    }
}

package com.intel.context.provider.audio;

import com.intel.context.timer.ExpiryListener;

/**
 * Timer callback that takes a new audio sample every interval.
 */
final class PeriodicExpiryListener implements ExpiryListener {

    private NativeAudioProvider provider;

    PeriodicExpiryListener(NativeAudioProvider nativeAudioProvider) {
        this.provider = nativeAudioProvider;
    }

    @Override
    public void onExpired() {
        this.provider.new SpeechUpdateThread().start();
    }
}

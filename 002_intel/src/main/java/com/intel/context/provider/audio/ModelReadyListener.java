/*
 * Polls for the audio model and, once it is installed, switches NativeAudioProvider from checking
 * for the model to periodic classification.
 */
package com.intel.context.provider.audio;

import android.util.Log;

import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;

final class ModelReadyListener implements ExpiryListener {

    private NativeAudioProvider provider;

    ModelReadyListener(NativeAudioProvider nativeAudioProvider) {
        this.provider = nativeAudioProvider;
    }

    @Override
public void onExpired() {
    // Until the model is installed each tick returns, and the polling timer keeps firing.
    if (!ModelInstaller.getInstalled()) {
        return;
    }

    // Cancel the model check timer
    try {
        // The timer must be cancelled before the scheduler field is replaced. Otherwise the old
        // timer would keep firing and repeat this setup.
        this.provider.scheduler.cancel();
    } catch (Exception e) {
        Log.e(NativeAudioProvider.TAG, "finishModelFiles failed");
    }

    // Load the classifier with the installed model
    String model = ModelInstaller.getModelPath(this.provider.context);
    this.provider.classifier = new Classifier(model, 64, 10);

    // Start processing thread
    this.provider.new SpeechUpdateThread().start();

    // Start update scheduler
    this.provider.scheduler = new AlarmTimer(this.provider.context);
    try {
        this.provider.scheduler.scheduleRepeating(this.provider.intervalSeconds, new PeriodicExpiryListener(this.provider));
    } catch (Exception e) {
        Log.e(NativeAudioProvider.TAG, "callAsynchronousTask failed");
    }

}



}

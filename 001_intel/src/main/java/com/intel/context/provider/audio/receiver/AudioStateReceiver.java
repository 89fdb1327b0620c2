/*
 * Listens for audio-update broadcasts and republishes them as an AudioClassification state. The
 * constructor registers the receiver. onReceive reads a speech value and a four-entry classifier
 * array from the extras, builds five Audio entries and passes them to the publisher's updateState.
 * unregister undoes the constructor's registration on the same context.
 */
package com.intel.context.provider.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.item.AudioClassification;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.statemanager.itemhelpers.AudioClassificationHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class AudioStateReceiver extends BroadcastReceiver {

    private static final String TAG = AudioStateReceiver.class.getName();

    /**
     * Kept so that unregister uses the same context the receiver was registered with.
     */
    private Context context;

    private IProviderPublisher publisher;

    public AudioStateReceiver(IProviderPublisher publisher, Context context) {
        this.publisher = publisher;

        //Intent filter for the audio update and reset broadcasts
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.intel.ixr.audio.UPDATE_AUDIO");
        intentFilter.addAction("com.intel.ixr.audio.RESET_AUDIO");
        this.context = context;
        // The receiver is live as soon as the constructor returns. Both actions are registered,
        // but onReceive only acts on UPDATE_AUDIO. The updates come from this app, so other apps
        // may not send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Log.d(TAG, "BroadcastReceiver" + action);


        Bundle bundle = intent.getExtras();
        if ("com.intel.ixr.audio.UPDATE_AUDIO".equals(action)) {
            if (bundle == null) {
                Log.w(TAG, "Audio update received without extras");
                return;
            }
            // A missing speech key reads as 0 from getInt, so only the classifier array is checked
            // for presence.
            int speechActivity = bundle.getInt("com.intel.ixr.audio.UPDATE_AUDIO_SPEECHACTIVITY");
            int[] clasifierResult = bundle.getIntArray("com.intel.ixr.audio.UPDATE_AUDIO_CLASSIFIER_RESULT");
            // Entries past index 3 are ignored, and fewer than four would index out of range, so
            // such an update is dropped.
            if (clasifierResult == null || clasifierResult.length < 4) {
                Log.w(TAG, "Audio update received with an incomplete classifier result");
                return;
            }

            // Classifier indexes map in order: 0 crowd chatter, 1 music, 2 mechanical, 3 motion.
            // For example, an array of 10, 20, 30, 40 with speech 5 publishes speech 5, crowd
            // chatter 10, music 20, mechanical 30 and motion 40.
            AudioClassification audioClassification = new AudioClassification(new ArrayList<Audio>(Arrays.asList(
                    new Audio(AudioType.SPEECH, speechActivity),
                    new Audio(AudioType.CROWD_CHATTER, clasifierResult[0]),
                    new Audio(AudioType.MUSIC, clasifierResult[1]),
                    new Audio(AudioType.MECHANICAL, clasifierResult[2]),
                    new Audio(AudioType.MOTION, clasifierResult[3]))));

            Log.d(TAG, "AUDIO STATE: " +
                    AudioClassificationHelper.toJson(audioClassification));
            publisher.updateState(audioClassification);
        }
    }

    public final void unregister() {
        // Android throws IllegalArgumentException if the receiver is not registered, such as on a
        // second call.
        context.unregisterReceiver(this);
    }
}

/*
 * Turns audio update broadcasts into AudioClassification states for a provider publisher. The
 * constructor registers the receiver on the given context for the UPDATE_AUDIO and RESET_AUDIO
 * actions. onReceive builds one classification per update from a speech value and a four-entry
 * classifier array and passes it to IProviderPublisher.updateState. unregister detaches the
 * receiver from that same context.
 */
package com.intel.context.provider.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.intel.context.item.AudioClassification;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.provider.IProviderPublisher;

import java.util.ArrayList;

public class AudioBroadcastReceiver extends BroadcastReceiver
{
    private static final String logTag = AudioBroadcastReceiver.class.getName();

    private IProviderPublisher publisher;
    private Context context;

    public AudioBroadcastReceiver(IProviderPublisher publisher, Context context)
    {
        this.publisher = publisher;
        this.context = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.intel.ixr.audio.UPDATE_AUDIO");
        filter.addAction("com.intel.ixr.audio.RESET_AUDIO");
        // The updates come from this app's own NativeAudioProvider, so other apps may not send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Only UPDATE_AUDIO produces a state; any other action passes through with no effect.
        String action = intent.getAction();
        Bundle extra = intent.getExtras();
        if(action.equals("com.intel.ixr.audio.UPDATE_AUDIO"))
        {
            if (extra == null)
            {
                return;
            }
            // Bundle.getInt returns 0 when the key is absent, so a missing speech value is
            // published as 0 rather than dropping the update.
            int speechActivity =
                    extra.getInt("com.intel.ixr.audio.UPDATE_AUDIO_SPEECHACTIVITY");
            // Four entries are read, in the order crowd chatter, music, mechanical, motion. A
            // missing or shorter array drops the update.
            int[] classifier =
                    extra.getIntArray("com.intel.ixr.audio.UPDATE_AUDIO_CLASSIFIER_RESULT");
            if (classifier == null || classifier.length < 4)
            {
                return;
            }

            // Values are added in the order speech, crowd chatter, music, mechanical, motion, and
            // each update publishes one fresh object.
            AudioClassification audioClassification = new AudioClassification(new ArrayList());
            audioClassification.addAudio(AudioType.SPEECH, speechActivity);
            audioClassification.addAudio(AudioType.CROWD_CHATTER, classifier[0]);
            audioClassification.addAudio(AudioType.MUSIC, classifier[1]);
            audioClassification.addAudio(AudioType.MECHANICAL, classifier[2]);
            audioClassification.addAudio(AudioType.MOTION, classifier[3]);
            publisher.updateState(audioClassification);
        }
    }

    public final void unregister()
    {
        // The receiver stays registered on the constructor's context until this runs. Calling it a
        // second time makes unregisterReceiver throw IllegalArgumentException.
        context.unregisterReceiver(this);
    }
}

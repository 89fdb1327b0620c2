package com.intel.context.provider.device.worker.provider.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.util.Log;

import com.intel.context.item.Music;
import com.intel.context.provider.IProviderPublisher;

public class ProviderWorker extends PhoneStateListener {

    private IProviderPublisher mPublisher;
    private String TAG = "ProviderWorker";
    private Context mCtx;

    public ProviderWorker(IProviderPublisher publisher, Context ctx) {
        mPublisher = publisher;
        mCtx = ctx;
        // mReceiver is set by a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        registerMusicMonitors();
    }

    public void registerMusicMonitors() {
        IntentFilter iFilter = new IntentFilter();

        //AOSP Platform Intents
        iFilter.addAction("com.android.music.metachanged");
        iFilter.addAction("com.android.music.playstatechanged");
        iFilter.addAction("com.android.music.playbackcomplete");
        iFilter.addAction("com.android.music.queuechanged");

        //Sony intents
        iFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
        iFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
        iFilter.addAction("com.sonyericsson.music.metachanged"); // Unknown

        //HTC intents
        iFilter.addAction("com.htc.music.metachanged");

        //Samsung intents
        iFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        iFilter.addAction("com.sec.android.app.music.metachanged");

        //Other intents
        iFilter.addAction("fm.last.android.metachanged"); //Last.fm
        iFilter.addAction("com.nullsoft.winamp.metachanged"); //Winamp (not sure about available extras)
        iFilter.addAction("com.amazon.mp3.metachanged");
        iFilter.addAction("com.miui.player.metachanged"); //MIUI (not sure about available extras)
        iFilter.addAction("com.real.IMP.metachanged");
        iFilter.addAction("com.rdio.android.metachanged"); //Rdio (not sure about available extras)
        iFilter.addAction("com.andrew.apollo.metachanged"); //Apollo

        // Registered on the constructor's context, so stop must unregister through that same
        // context.
        mCtx.registerReceiver(mReceiver, iFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cmd = intent.getStringExtra("command");
            Log.v(TAG, new StringBuilder("New music action detected: ")
                    .append(action).append(" / cmd: ").append(cmd).toString());

            //Check if it is really playing or just being updated
            boolean playing = intent.getBooleanExtra("playing", false);
            // Only these two actions can publish. Every other action in the filter is only logged.
            // Filter matching guarantees an action, so action is non-null here.
            if ((action.equals("com.android.music.playstatechanged") || action.equals(
                    "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED")) && playing) {
                // Any of these extras may be absent, in which case null is passed on to the item.
                String author = intent.getStringExtra("artist");
                String album = intent.getStringExtra("album");
                String title = intent.getStringExtra("track");
                Log.v(TAG, new StringBuilder("Music detected, author: ")
                        .append(author)
                        .append(", album: ")
                        .append(album)
                        .append(", title: ")
                        .append(title)
                        .toString());
                notifyNewMusicState(author, album, title);
            }
        }
    };

    public void notifyNewMusicState(String author, String album, String title) {
        Music currentMusicState = new Music();
        currentMusicState.setAuthor(author);
        currentMusicState.setAlbum(album);
        currentMusicState.setTitle(title);
        mPublisher.updateState(currentMusicState);
    }

    /**
     * Call once per construction. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void stop() {
        //UnRegister listener
        mCtx.unregisterReceiver(mReceiver);
    }
}

/*
 * Classifies microphone audio with a native classifier and broadcasts the results. start loads the
 * native library once per process, first copying it out of the classpath assets for the device
 * ABI. It then reads the update interval from the options, creates the AudioBroadcastReceiver with
 * the publisher, and starts a repeating timer whose ModelReadyListener waits for the model
 * install. Once the model exists, that listener builds the Classifier and runs SpeechUpdateThread
 * immediately and then on each interval. Each thread records ten 8192-sample blocks, averages the
 * class percentages and the speech activity, and sends them in an UPDATE_AUDIO broadcast.
 */
package com.intel.context.provider.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.option.audio.IntervalAllPlat;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.cxx.cdf.ISystem;
import com.intel.context.provider.audio.receiver.AudioBroadcastReceiver;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.TimerException;
import com.intel.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <code>NativeAudioProvider</code> is audio classifier provider.
 */
public class NativeAudioProvider implements IStateProvider {

    /**
     * ModelReadyListener also uses this tag for its log lines.
     */
    static final String TAG = NativeAudioProvider.class.getName();

	/**
	 * Set by start and used only to find the class for the library resource lookup.
	 */
	private static NativeAudioProvider instance = null;
	private IProviderPublisher publisher = null;
	/**
	 * The flag is static, so the library is copied and loaded once per process. It stays true when
	 * loading throws, so the next start tries again.
	 */
	private static boolean needsLibraryLoad = true;
	private ISystem system;
	
	private AudioBroadcastReceiver audioSession;
    Context context;

	/**
	 * Null until ModelReadyListener finds the model installed. SpeechUpdateThread needs it to be
	 * set.
	 */
	Classifier classifier;
	/**
	 * Holds the model-check timer at first, and ModelReadyListener later replaces it with the
	 * periodic update timer.
	 */
	AlarmTimer scheduler;

    /**
     * Period of the update timer. It stays one hour unless start reads a mode from the options.
     */
    long intervalSeconds = 3600L;

    /**
     * The Class SpeechUpdateThread.
     */
    final class SpeechUpdateThread extends Thread {

        /**
         * rawBuffer holds one read, accumulatedBuffer fills up to 8192 samples, and sampleBuffer
         * receives a full copy for classification.
         */
        private final short[] rawBuffer = new short[8192];
        private final short[] sampleBuffer = new short[8192];
        private final short[] accumulatedBuffer = new short[8192];
        private AudioRecord recorder;
        private boolean running = false;
        /**
         * Per-class percentages summed over the blocks and divided by the block count at the end.
         */
        private int[] classCounts = new int[4];
        private Double speechActivity = 0d;

        /**
         * Instantiates a new speech update thread.
         */
        public SpeechUpdateThread() {
            super("AudioProcessingService-Updater");
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        private Intent updateIntent = new Intent("com.intel.ixr.audio.UPDATE_AUDIO");

        @Override
        public void run() {
            if (this.running) {
                return;
            }
            this.running = true;
            try {
                // Start audio
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                // Audio is recorded as 8 kHz mono 16-bit PCM, with a recorder buffer twenty times
                // the platform minimum.
                int minBufferSize = AudioRecord.getMinBufferSize(8000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                this.recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        8000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, (minBufferSize * 20));
                recorder.startRecording();

                // Stream until 10 full sample buffers have been classified
                int pos = 0;
                int i;
                int lastResult;
                // i counts classified blocks, not reads. Reads of up to 1024 samples fill the
                // accumulator.
                for (i = 0; i < 10;) {
                    int readSize = recorder.read(this.rawBuffer, 0, 1024);
                    // Example: with pos at 7680 and a 1024-sample read, the sum 8704 is not below
                    // 8192. So 512 samples complete the block, the block is classified and pos
                    // resets. The other 512 samples of that read are not kept.
                    if (pos + readSize < 8192) {
                        System.arraycopy(this.rawBuffer, 0, this.accumulatedBuffer, pos, readSize);
                        pos += readSize;
                    } else {
                        System.arraycopy(this.rawBuffer, 0, this.accumulatedBuffer, pos,
                                8192 - pos);
                        System.arraycopy(this.accumulatedBuffer, 0, this.sampleBuffer, 0, 8192);
                        pos = 0;

                        // The returned value feeds speechActivity, and the features fetched next
                        // feed the class percentages.
                        lastResult = classifier.classify(this.sampleBuffer);
                        classifier.getFeatures(this.features);
                        classifier.getEnergies(this.energies);
                        classifier.getIndices(this.indices);
                        int[] res = softmaxPercent(this.features);

                        for (int j = 0; j < this.classCounts.length; j++) {
                            this.classCounts[j] += res[j];
                        }

                        // A positive result adds lastResult as a percentage of 64, so 32 adds 50.
                        // Any other result adds nothing but still counts toward the average.
                        if (lastResult > 0) {
                            this.speechActivity += (double) lastResult
                                    / 64.0 * 100d;
                        }
                        i++;
                    }
                }
                recorder.stop();
                recorder.release();

                // i is 10 here, so the counts and the activity become per-block averages. Integer
                // division truncates the counts.
                for (int j = 0; j < this.classCounts.length; j++) {
                    this.classCounts[j] = this.classCounts[j] / i;
                }
                this.speechActivity = this.speechActivity / i;

                // Update
                this.updateIntent.putExtra("com.intel.ixr.audio.UPDATE_AUDIO_SPEECHACTIVITY",
                        this.speechActivity.intValue());
                this.updateIntent.putExtra("com.intel.ixr.audio.UPDATE_AUDIO_CLASSIFIER_RESULT",
                        this.classCounts);
                // Receivers get the averaged speech activity as an int and the class percentages
                // as an int array.
                context.sendBroadcast(
                		this.updateIntent);

                // Done
                this.running = false;
            } catch (Exception exc) {
                // On failure the recorder is released and no broadcast is sent.
                Log.e(TAG, "takeSample failed");
                if (this.recorder != null) {
                    this.recorder.release();
                }
            }
        }

        /**
         * Turns the first four features into softmax percentages truncated to ints. Subtracting
         * the maximum first keeps exp from overflowing. For inputs 1, 0, 0, 0 the bias is about
         * 1.744, which gives 47, 17, 17 and 17, so the total can fall below 100.
         */
        private static int[] softmaxPercent(float[] ivec) {
            int oc = 4;
            int[] ovec = new int[oc];

            double maxInput = ivec[0];
            for (int i = 1; i < oc; i++) {
                if (ivec[i] > maxInput) {
                    maxInput = ivec[i];
                }
            }
            double denom = 0;
            for (int i = 0; i < oc; i++) {
                denom += Math.exp(ivec[i] - maxInput);
            }
            double bias = maxInput + Math.log(denom);

            for (int i = 0; i < oc; i++) {
                ovec[i] = Double.valueOf(Math.exp(ivec[i] - bias) * 100d).intValue();
            }

            return ovec;
        }

        /**
         * Filled by the classifier's getter calls. Only the first four features are used.
         */
        private float features[] = new float[7];
        private float energies[] = new float[1024];
        private int indices[] = new int[1024];
    }

    /**
     * Instantiates a new audio provider.
     *
     * @param system the system to be used
     */
    public NativeAudioProvider(ISystem system) {
        this.system = system;
    }

    /*
	 * (non-Javadoc)
	 * @see
	 * com.intel.context.provider.IStateProvider#start(android.content.Context,
	 * com.intel.context.provider.IProviderPublisher, android.os.Bundle)
	 */
	@Override
	public final void start(Context context, IProviderPublisher publisher, Bundle options)
			throws ContextProviderException {
            this.instance = this;
            this.context = context;
            this.publisher = publisher;
		
		// Check context
		if (context == null) {
			throw new ContextProviderException("Context cannot be null");
		}

		// Check permissions
		Utils.checkPermission(context, "android.permission.RECORD_AUDIO");

		// Copy libraries
		if (this.needsLibraryLoad) {
            String libraryName = "libClassifier";
            String abi = Build.CPU_ABI;
            // Classpath resource path for the device's primary ABI, for example
            // /assets/x86/libClassifier.
            String asset = "/assets/" + abi + "/" + libraryName;
            InputStream is = this.instance.getClass().getResourceAsStream(asset);

            // When the resource is absent the copy is skipped, and loading depends on a .so
            // already present in the files directory.
            if (is != null) {
                OutputStream os = null;
                try {
                    os = context.getApplicationContext().openFileOutput(
                            libraryName + ".so", Context.MODE_PRIVATE);
                    copyStream(is, os);
                } catch (Exception e) {
                    Log.e(TAG, "library not found");
                } finally {
                    closeQuietly(os);
                    closeQuietly(is);
                }
            }

            // Load libraries
            try {
                String filesPath = this.context.getFilesDir().getAbsolutePath();
                // An UnsatisfiedLinkError becomes ContextProviderException, which
                // FallbackAudioProvider logs and rethrows from its fallback path.
                system.load(filesPath + File.separator + libraryName + ".so"); 	
            } catch (UnsatisfiedLinkError exc) {
                throw new ContextProviderException(exc.getMessage());
            }

            this.needsLibraryLoad = false;
		}
		
		// Default values
        if (options != null) {
            try {
                JSONObject opt = new JSONObject(options.getString("option"));
                // The mode indexes into IntervalAllPlat. Only JSONException is translated below,
                // so any other exception from this block propagates as is.
                this.intervalSeconds = IntervalAllPlat.values()[opt.getInt("mode")]
                        .getTimeInterval();
                // This check runs after the library is loaded, before the receiver is created.
                if (this.intervalSeconds < 20) {
                    throw new ContextProviderException("Interval setting must be greater than 19 seconds.");
                }
            } catch (JSONException exc) {
                Log.e(TAG, "Settings has an invalid type");
                throw new ContextProviderException("Settings has an invalid type");
            }
        }

		// Create broadcast receiver
		try {
            this.audioSession = new AudioBroadcastReceiver(this.publisher, this.context);
		} catch (Exception exc) {
			throw new ContextProviderException("Error enabling provider.");
		}

		// Load models
        this.scheduler = new AlarmTimer(context);
        try {
            // Polls with a period of 1, the same unit passed for intervalSeconds later, until
            // ModelReadyListener sees the model installed.
            this.scheduler.scheduleRepeating(1, new ModelReadyListener(this));
        } catch (TimerException e1) {
            Log.e(TAG, "Error");
        }
        // The model is installed only when absent. The polling timer set just above detects when
        // it becomes available.
        if (!ModelInstaller.getInstalled()) {
            new ModelInstaller().install(context);
        }
	}

private static void closeQuietly(java.io.Closeable c) {
    if (c != null) {
        try {
            c.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed");
        }
    }
}

/**
 * Copies in 1024-byte chunks until end of stream. The caller closes both streams.
 */
private static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int read;
    while((read = in.read(buffer)) != -1){
        out.write(buffer, 0, read);
    }
}

	/* (non-Javadoc)
	 * @see com.intel.context.provider.IStateProvider#stop()
	 */
	@Override
	public final void stop() {
        // Cancels whichever timer is current, either the model check or the periodic update.
        // Errors are only logged.
        try {
            if (this.scheduler != null) {
                this.scheduler.cancel();
            }
        } catch (Exception exc1) {
            Log.e(TAG, "stop failed");
        }
	    // Expects a start call that reached receiver creation, since audioSession is null
	    // otherwise.
	    audioSession.unregister();
	    this.audioSession = null;
	}

}

/*
 * Records microphone audio in the background, classifies it with a native classifier, and
 * broadcasts averaged results. start() checks the record permission, copies and loads the native
 * libraries once per process, and reads an optional INTERVAL. It then schedules a short timer
 * whose expiry runs startClassification, which builds the Classifier and launches an Updater
 * thread right away and again when the interval timer expires. Each Updater records ten windows,
 * classifies each one, and sends the averages in a broadcast Intent. The installer field holds the
 * current timer so stop() can cancel it.
 */
package com.intel.context.provider.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.intel.common.PermissionChecker;
import com.intel.context.common.SettingsValidator;
import com.intel.context.scheduling.timer.ExpiringTimer;
import com.intel.context.scheduling.timer.TimerException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.audio.processing.AudioProcessor;
import com.intel.context.provider.cxx.cdf.ISystem;
import com.intel.context.exception.ContextProviderException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioProvider implements IStateProvider {

    static final String TAG = AudioProvider.class.getName();
    private IProviderPublisher publisher = null;
    Context context;
    private AudioProcessor processor;
    /**
     * Set by start() before copyLibrary runs, because copyLibrary looks up resources through
     * instance.getClass().
     */
    private static AudioProvider instance = null;
    /**
     * Static, so the copy-and-load happens once per process. It is cleared only after
     * loadJniLibraries returns without error, so a failed load is tried again on the next start().
     */
    private static boolean needsLibraryLoad = true;
    ExpiringTimer installer;
    Classifier classifier;
    /**
     * Delay between classification runs. start() replaces it with INTERVAL when settings are
     * given.
     */
    long interval = 3600L; // SECONDS
    private ISystem system;

    public AudioProvider(ISystem system) {
        this.system = system;
    }

    @Override
    public final void start(Context context, IProviderPublisher provider,
            Bundle settings) throws ContextProviderException {

        instance = this;
        this.context = context;
        this.publisher = provider;

        if (context != null) {
            PermissionChecker.check(context, android.Manifest.permission.RECORD_AUDIO);
        }

        // The libraries are copied into the files directory first, because loadJniLibraries loads
        // them from getFilesDir() by absolute path.
        if (needsLibraryLoad) {
            copyLibrary(context, "libClassifier");
            copyLibrary(context, "libgnustl_shared");
            this.loadJniLibraries();
            needsLibraryLoad = false;
        }

        try {
            processor = new AudioProcessor(this.publisher, this.context);
        } catch (Exception e) {
            throw new ContextProviderException("Error enabling provider.");
        }

        if (settings != null) {
            // Validate settings
            if (!SettingsValidator.hasType(settings, Long.class, "INTERVAL")) {
                String msg = "Settings has an invalid type";
                Log.e(TAG, msg);
                throw new ContextProviderException(msg);
            }
            long newInterval = settings.getLong("INTERVAL");
            // Example: INTERVAL 19 throws and 20 is accepted. An INTERVAL that is not a Long is
            // rejected before this point.
            if (newInterval < 20) {
                String msg = "Interval setting must be greater than 19 seconds.";
                throw new ContextProviderException(msg);
            }
            interval = newInterval;
        }
        startAudioModelInstaller(context);
    }

    private void loadJniLibraries() throws ContextProviderException {

        try {
            Log.d(TAG, "Loadding libraries");
            File dir = this.context.getFilesDir();
            String path = dir.getAbsolutePath();
            // libgnustl_shared.so is loaded before libClassifier.so.
            system.load(path + File.separator + "libgnustl_shared.so");
            system.load(path + File.separator + "libClassifier.so");
        } catch (UnsatisfiedLinkError t) {
            throw new ContextProviderException(t.getMessage());
        }
    }

    /**
     * Copy a JNI library to files directory
     * @param context
     * @param libname
     */
    private void copyLibrary(Context context, String libname) {

        // The resource path is /assets/<ABI>/<libname>, and the output file gets ".so" appended.
        // If the resource is absent nothing is copied, and copy errors are only logged, so either
        // problem shows up later as a load failure.
        String path = "/assets/" + Build.CPU_ABI + "/";
        InputStream inStream = instance.getClass().getResourceAsStream(path + libname);

        if (inStream != null) {
            // output to files
            Log.d(TAG, "Copying " + libname + " to files directory " );
            FileOutputStream out = null;
            try {
                out = context.getApplicationContext().openFileOutput(libname + ".so", Context.MODE_PRIVATE);
                copyStream(inStream, out);
            } catch (Exception e) {
                Log.e(TAG, "library not found: " + e.getMessage());
            } finally {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "closing asset stream failed: " + e.getMessage());
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "closing library file failed: " + e.getMessage());
                    }
                }
            }
        }
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {

        byte[] buffer = new byte[1024];
        int length;

        // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
        }
    }

    private void startAudioModelInstaller(Context ctx) {

        Log.d(TAG, "RUNNING installModelFiles() ");

        // start counter
        installer = new ExpiringTimer(ctx);
        try {

            // The first timer has a delay of 1 and is scheduled before the model install check.
            // Its expiry starts classification.
            installer.schedule(1, new ExpiringTimer.TimerListener() {

                @Override
                public void onExpired() {
                    startClassification();
                }
            });
        } catch (TimerException t) {
            Log.e(TAG, t.getMessage());
        }

        // install is called only when isInstalled reports false. The local installer here shadows
        // the timer field.
        if (!ModelInstaller.isInstalled()) {
            Log.d(TAG, "RUNNING installModelFiles() ");

            ModelInstaller installer = new ModelInstaller();
            installer.install(ctx);
        }
    }

    // Loads the classifier, runs a first classification and reschedules it every interval
    private void startClassification() {

        try {
            // Stops the start timer before installer is replaced with the interval timer.
            installer.stop();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        String modelPath = ModelInstaller.getModelPath(context);
        classifier = new Classifier(modelPath, 64, 10);
        // The first Updater runs right away instead of waiting a full interval.
        new Updater().start();

        installer = new ExpiringTimer(context);
        try {
            installer.schedule(interval, new ExpiringTimer.TimerListener() {

                @Override
                public void onExpired() {
                    new Updater().start();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    final class Updater extends Thread {

        /**
         * readBuffer receives up to 1024 samples per read. collectBuffer gathers them into one
         * 8192-sample window, and bufferCopy holds the finished window that is classified.
         */
        private final short[] readBuffer = new short[8192];

        private final short[] bufferCopy = new short[8192];
        private final short[] collectBuffer = new short[8192];

        private boolean running = false;

        private AudioRecord recorder;

        private Intent resultIntent = new Intent(
                "com.intel.ixr.audio.UPDATE_AUDIO");

        private int lastResult;
        /**
         * Only the first four feature entries go into softmax. classCounts and speechTotal sum
         * over this thread's ten windows, and each run builds a new Updater, so they start at
         * zero.
         */
        private float[] features = new float[7];
        private float[] spectrum = new float[1024];
        private int[] spectrumBins = new int[1024];
        private int[] classCounts = new int[4];
        private Double speechTotal = 0.0;

        @Override
        protected final void finalize() throws Throwable {
            Log.d(TAG, "Updater finalize");
            super.finalize();
        }

        @Override
        public final void destroy() {
            super.destroy();
        }

        public Updater() {

            super("AudioProcessingService-Updater");
        }

        @Override
        public final void run() {

            if (running)
                return;

            running = true;
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                // This is the minimum buffer for 8000 Hz mono 16-bit input, and the recorder gets
                // twenty times this size.
                int buffer = AudioRecord.getMinBufferSize(
                        8000,
                        16,
                        2);

                // This is only logged, and recording continues regardless.
                if (buffer > 4096) {
                    Log.e(TAG, "Buffer size 4096 is smaller than minBufferSize " + buffer);
                }

                // Create an instance of the AudioRecord class
                recorder = new AudioRecord(
                        MediaRecorder.AudioSource.MIC, // the method of audio
                                                       // (MIC)
                        8000, // Sample rate (8khz)
                        16, // mono
                        2, // 16-bit PCM
                        buffer * 20); // Buffer size

                recorder.startRecording();// Start recording

                int collectedBufferFrames = 0;
                int bufferRead = 0;
                // Ten windows of 8192 samples at 8000 Hz make about 10.24 seconds of audio per
                // run.
                for (int i = 0; i < 10; i++) {
                    // worker loop until we collect a full buffer from the audio
                    // device
                    while (true) {

                        bufferRead = recorder.read(readBuffer, 0,
                                1024);

                        // Example with 1024-sample reads: after seven reads 7168 samples are
                        // collected. The eighth gives 8192, which is not below 8192, so the else
                        // branch copies the remaining 1024 and ends the window. After a partial
                        // read, any samples past 8192 are dropped.
                        if (collectedBufferFrames + bufferRead < 8192) {
                            // copy the read audio chunk to the collectBuffer
                            // (accumulate buffer)
                            System.arraycopy(readBuffer, 0, collectBuffer,
                                    collectedBufferFrames, bufferRead);

                            collectedBufferFrames += bufferRead;
                        } else {

                            // copy remaining chunk to collect buffer
                            System.arraycopy(readBuffer, 0, collectBuffer,
                                    collectedBufferFrames,
                                    8192
                                            - collectedBufferFrames);

                            // keep a copy of collect buffer
                            System.arraycopy(collectBuffer, 0, bufferCopy, 0,
                                    8192);

                            break;
                        }
                    }

                    Log.d(TAG, "Finished buffer collection");

                    // reset the collection buffer pointer
                    collectedBufferFrames = 0;

                    // begin audio classification

                    lastResult = classifier.classify(bufferCopy);
                    // These getters are called after classify on the same window and fill
                    // features, spectrum and spectrumBins.
                    classifier.getFeatures(features);
                    classifier.getSpectrum(spectrum);
                    classifier.getSpectrumBins(spectrumBins);

                    // The per-window class percentages are added into classCounts.
                    int res[] = softmax(features);

                    for (int li = 0; li < classCounts.length; li++)
                        classCounts[li] += res[li];

                    // Example: lastResult 32 adds 32 / 64 * 100 = 50 to speechTotal. Zero or
                    // negative results add nothing.
                    if (lastResult > 0) {
                        speechTotal += ((double) lastResult / 64.0) * 100.0;
                    }

                    String resString = "[";
                    for (int lj = 0; lj < res.length; lj++) {
                        resString += res[lj] + ", ";
                    }
                    resString += "]";

                    Log.d(TAG, "    --> RES::" + resString);
                    Log.d(TAG, "    --> Speech:: " + speechTotal);
                }

                // reduce counts
                recorder.stop();
                recorder.release();

                // Integer division by the 10 windows truncates, so a summed count of 253 becomes
                // 25. speechTotal is averaged as a double and sent truncated by intValue.
                for (int li = 0; li < classCounts.length; li++) {
                    classCounts[li] = classCounts[li] / 10;
                }

                speechTotal = speechTotal / 10;

                // send results
                Log.e(TAG, "sending results via intent");

                // The broadcast carries the averaged speech value as an int and the four class
                // averages as an int array.
                resultIntent.putExtra("com.intel.ixr.audio.UPDATE_AUDIO_SPEECHACTIVITY", speechTotal.intValue());
                resultIntent.putExtra("com.intel.ixr.audio.UPDATE_AUDIO_CLASSIFIER_RESULT", classCounts);

                context.sendBroadcast(resultIntent);

                running = false;

            } catch (Exception e) {
                // On any exception the recorder is released if it was created and the message is
                // logged. No broadcast is sent.
                if (recorder != null) {
                    recorder.release();
                }
                Log.e(TAG, e.getMessage());
            }
        }

        // softmax over the first four scores, as integer percentages
        private int[] softmax(float features[]) {

            int res[] = new int[4];

            // Subtracting the maximum keeps exp from overflowing, and logSum equals the log of the
            // summed exponentials of the original scores.
            double max = features[0];

            for (int i = 1; i < 4; i++)
                if (features[i] > max)
                    max = features[i];

            double sum = 0.0;

            for (int i = 0; i < 4; i++)
                sum += Math.exp(features[i] - max);

            double logSum = max + Math.log(sum);

            // Example: four equal scores give 25 each. intValue truncates, so the four values can
            // sum to less than 100.
            for (int i = 0; i < 4; i++) {
                res[i] = Double.valueOf(100.0 * Math.exp(features[i] - logSum))
                        .intValue();
            }

            return res;
        }
    }

    /**
     * Cancels whichever timer installer currently holds, then stops the AudioProcessor created in
     * start() and drops it.
     */
    @Override
    public final void stop() {
        // Stop the TimeService
        if (installer != null) {
            try {
                installer.stop();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        // Stop schedule for Audio Perception
        processor.stop();
        // Reset to default state
        processor = null;
    }

}

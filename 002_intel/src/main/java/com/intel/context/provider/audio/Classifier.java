package com.intel.context.provider.audio;

/**
 * JNI binding of libClassifier, the audio classifier. The library is loaded by
 * NativeAudioProvider before an instance is made.
 */
public class Classifier {

    /**
     * @param modelPath path of the installed model
     * @param frameCount frames per sample buffer; classify returns the number of speech frames
     * @param option second tuning value, passed to the native classifier as given
     */
    public Classifier(String modelPath, int frameCount, int option) {
        init(modelPath, frameCount, option);
    }

    private native void init(String modelPath, int frameCount, int option);

    /**
     * Classifies one buffer of 16-bit samples and returns the number of speech frames.
     */
    public native int classify(short[] samples);

    /**
     * Copies the features of the last buffer; the first four are the class scores.
     */
    public native void getFeatures(float[] features);

    public native void getEnergies(float[] energies);

    public native void getIndices(int[] indices);
}

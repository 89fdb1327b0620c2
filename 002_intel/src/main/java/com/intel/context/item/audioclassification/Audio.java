package com.intel.context.item.audioclassification;

import com.google.gson.annotations.SerializedName;

/**
 * One audio class with its probability.
 */
public class Audio {

    @SerializedName("name")
    private AudioType mName;

    @SerializedName("probability")
    private int mProbability;

    /**
     * Constructor
     * 
     * @param name
     *            {@link AudioType} of the audio
     * @param probability
     *            probability of this audio type
     */
    public Audio(AudioType name, int probability) {
        mName = name;
        mProbability = probability;
    }

    public AudioType getName() {
        return mName;
    }

    public void setName(AudioType name) {
        mName = name;
    }

    public int getProbability() {
        return mProbability;
    }

    public void setProbability(int probability) {
        mProbability = probability;
    }
}

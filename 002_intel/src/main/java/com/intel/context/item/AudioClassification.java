package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class defines the context item for Audio Classification.
 */
public final class AudioClassification extends Item {

    /**
     * The caller's list is kept by reference, and addAudio appends to it, so it must be a list
     * that accepts add.
     */
    @SerializedName("audio")
    private List<Audio> mAudio;

    /**
     * Constructor
     * 
     * @param audio
     *            Audio object (Mandatory param)
     * 
     */
    public AudioClassification(List<Audio> audio) {
        setAudio(audio);
    }

    /**
     * Add an {@link com.intel.context.item.audioclassification.Audio} type and its probability.
     * <ul>
     * <li>if the list already contains the given audio type then only the probability is
     * updated</li>
     * </ul>
     * 
     * @param name
     *            the {@link com.intel.context.item.audioclassification.AudioType}
     * @param probability
     *            the probability of this audio type
     */
    public void addAudio(AudioType name, int probability) {
        Audio aud = null;
        // Only the first entry whose type equals name is updated, and the probability is stored
        // without a range check.
        for (Audio audi : mAudio) {
            aud = audi;
            if (aud.getName().equals(name)) {
                aud.setProbability(probability);
                return;
            }
        }

        aud = new Audio(name, probability);
        mAudio.add(aud);
    }

    /**
     * Set the {@link com.intel.context.item.audioclassification.Audio} objects
     * 
     * @param audio
     *            A List of {@link com.intel.context.item.audioclassification.Audio} objects
     *            <ul>
     *            <li>if audio is null then throws {@link IllegalArgumentException}
     *            </ul>
     */
    public void setAudio(List<Audio> audio) {
        if (audio == null) {
            throw new IllegalArgumentException(
                    "AudioClassification 'audio' parameter can not be null");
        }
        mAudio = audio;
    }

    /**
     * Get the {@link com.intel.context.item.audioclassification.Audio} list
     * 
     * @return A List of {@link com.intel.context.item.audioclassification.Audio} objects
     */
    public List<Audio> getAudio() {
        return mAudio;
    }

    /**
     * Get the {@link com.intel.context.item.audioclassification.Audio} with the higher probability.
     * 
     * @throws NoSuchElementException
     *             if the the list is empty
     * @return the {@link com.intel.context.item.audioclassification.Audio} with the higher
     *         probability
     */
    public Audio getMostProbableAudio() {

        // This check must come first because get(0) below needs at least one element.
        if (mAudio.size() == 0) {
            throw new NoSuchElementException("Audio list is empty");
        }
        // work on a copy so the stored list is left unchanged
        Audio first = mAudio.get(0);
        // The search starts from the first element rather than from zero, so negative
        // probabilities can still win. The strict greater-than keeps the earliest on ties: [x 30,
        // y 70, z 70] gives a new Audio y 70.
        Audio aud = new Audio(first.getName(), first.getProbability());
        for (Audio audio : mAudio) {
            if (audio.getProbability() > aud.getProbability()) {
                aud.setProbability(audio.getProbability());
                aud.setName((audio.getName()));
            }
        }

        return aud;
    }

    @Override
    public String getContextType() {
        return ContextType.AUDIO.getIdentifier();
    }
}

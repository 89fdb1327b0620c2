/*
 * Turns JSON like {"value":{"audio":"Music","db":60}} into an AudioClassification that holds
 * exactly one Audio entry. The audio string is translated through a case-sensitive table, and the
 * entry's share is fixed at 100.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.AudioClassification;
import com.intel.context.item.Item;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;

import java.util.ArrayList;
import java.util.TreeMap;

public class AudioCreator implements IItemCreator {

    /**
     * TreeMap lookups here are case-sensitive. "unknown" is lowercase while the other keys are
     * capitalized, so "Unknown" or "music" would give a null type.
     */
    private static TreeMap<String, AudioType> sMap = new TreeMap<>();
    static {
        sMap.put("Crowd", AudioType.CROWD_CHATTER);
        sMap.put("Music", AudioType.MUSIC);
        sMap.put("Mechanical", AudioType.MECHANICAL);
        sMap.put("Motion", AudioType.MOTION);
        sMap.put("Male", AudioType.MALE);
        sMap.put("Female", AudioType.FEMALE);
        sMap.put("Silence", AudioType.SILENCE);
        sMap.put("unknown", AudioType.UNKNOWN);
    }

    static class InternalAudioItem {
        public InternalAudioSubItem value;
    }

    static class InternalAudioSubItem {
        public String audio;
        public int db;
    }

    @Override
    public AudioClassification create(String inputJson) {
        Gson gson = new Gson();
        InternalAudioItem internalItem = gson.fromJson(inputJson, InternalAudioItem.class);
        AudioType type = sMap.get(internalItem.value.audio);
        ArrayList<Audio> list = new ArrayList<>();
        // The single reported class always takes the whole share of 100, for example "Silence"
        // gives one entry (SILENCE, 100).
        list.add(new Audio(type, 100));

        return new AudioClassification(list);
    }

    @Override
    public Item create(String data, boolean isISH) {
        return null;
    }

}

/*
 * Turns a JSON reading of the form {"value":{"db":..,"audio":..}} into an AudioClassification
 * holding exactly one Audio entry. The audio code selects an AudioType by its position in a fixed
 * table.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.AudioClassification;
import com.intel.context.item.Item;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.item.itemcreator.IItemCreator;

import java.util.ArrayList;

public class AudioISHCreator implements IItemCreator {
    @Override
    public Item create(String ishData, boolean compound) {
        return null;
    }

    @Override
    public AudioClassification create(String ishData) {
        Gson gson = new Gson();
        AudioISHCreator.Data data = gson.fromJson(ishData, AudioISHCreator.Data.class);

        // The audio code is an index into this table, so valid codes are 0 to 8. Reordering the
        // entries changes which type each code yields.
        AudioType[] audioArray = {AudioType.CROWD_CHATTER, AudioType.MUSIC, AudioType.MECHANICAL,
                AudioType.MOTION, AudioType.MALE, AudioType.FEMALE, AudioType.SILENCE, AudioType.SPEECH,
                AudioType.UNKNOWN};
        ArrayList<Audio> combination = new ArrayList<>();
        // The eval is fixed at 100.
        combination.add(new Audio(audioArray[data.value.audio],100));
        return new AudioClassification(combination);
    }

    static class Data {
        static class Value {
            public int db;
            public int audio;
        }
        /**
         * This must be present in the JSON. Without it Gson leaves it null and the lookup throws.
         */
        public AudioISHCreator.Data.Value value;
    }
}

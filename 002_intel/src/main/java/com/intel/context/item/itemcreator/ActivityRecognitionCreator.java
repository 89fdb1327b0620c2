/*
 * Parses JSON of the form {"value":[{"activity":"walking"},...]} into an ActivityRecognition made
 * of PhysicalActivity entries. Gson fills the nested Internal classes, and each activity string is
 * translated through the static lookup table. In plain mode, each sample becomes one entry with a
 * share of 0. In frequency mode, the samples are tallied per ActivityName, and every enum constant
 * gets one entry carrying its truncated percentage.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;

import java.util.ArrayList;
import java.util.TreeMap;

public class ActivityRecognitionCreator implements IItemCreator {

    private InternalActivityItem internalItem;
    private ArrayList<PhysicalActivity> list;
    private TreeMap<ActivityName, Integer> activityCounts;
    /**
     * Lookup from lowercase activity strings to ActivityName. A string not listed here makes get
     * return null.
     */
    private static TreeMap<String, ActivityName> sMapActDataToName = new TreeMap<>();
    static {
        sMapActDataToName.put("none", ActivityName.NONE);
        sMapActDataToName.put("biking", ActivityName.BIKING);
        sMapActDataToName.put("walking", ActivityName.WALKING);
        sMapActDataToName.put("running", ActivityName.RUNNING);
        sMapActDataToName.put("incar", ActivityName.INCAR);
        sMapActDataToName.put("random", ActivityName.RANDOM);
        sMapActDataToName.put("sedentary", ActivityName.SEDENTARY);
    }

    /**
     * Gson target that mirrors the input shape, so the JSON array must sit under the key "value".
     */
    static class InternalActivityItem {
        ArrayList<InternalActivitySubItem> value = new ArrayList<>();
    }

    static class InternalActivitySubItem {
        public String activity;
    }

    @Override
    public ActivityRecognition create(String inputJson) {
        return null;
    }

    @Override
    public ActivityRecognition create(String inputJson, boolean calcFreq) {

        Gson gson = new Gson();
        // The instance fields internalItem, list and activityCounts are replaced on each call, so
        // nothing from an earlier call carries over.
        internalItem = gson.fromJson(inputJson, InternalActivityItem.class);
        list = new ArrayList<>();

        // with calcFreq, each activity gets its share of the samples in percent
        if (!calcFreq) {
            for (int i = 0; i < internalItem.value.size(); i++) {
                // A sample whose string is absent from the table is still added here, with a null
                // name.
                list.add(new PhysicalActivity(sMapActDataToName.get(internalItem.value.get(i).activity), 0));
            }
        }else {
            // Every enum constant is seeded with zero so that the get-plus-one below and the later
            // division never meet a missing key.
            activityCounts = new TreeMap<>();
            for (int i = 0; i < ActivityName.values().length; i++) {
                activityCounts.put(ActivityName.values()[i], 0);
            }
            for (int i = 0; i < internalItem.value.size(); i++) {
                ActivityName name = sMapActDataToName.get(internalItem.value.get(i).activity);
                // Unmapped strings are skipped in the tally but still count in the denominator
                // below.
                if (name == null) {
                    continue;
                }
                activityCounts.put(name, activityCounts.get(name) + 1);
            }
            for (int i = 0; i < ActivityName.values().length; i++) {
                // With 4 samples, 3 "walking" and 1 "running", WALKING gets 3/4*100 = 75 and
                // RUNNING gets 25. With 1 of 3, the result is 33.33, which the cast truncates to
                // 33, so the shares can sum below 100. With an empty list, 0/0 is NaN, and the int
                // cast turns that into 0.
                float frequency = ((float) activityCounts.get(ActivityName.values()[i]) / (float) internalItem.value.size()) * 100;
                list.add(new PhysicalActivity(ActivityName.values()[i], (int) frequency));
            }
        }

        return new ActivityRecognition(list);
    }

}

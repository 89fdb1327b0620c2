/*
 * Parses a JSON sensor reading into an ActivityRecognition item holding one PhysicalActivity per
 * reported element. Gson fills the nested Data classes by field name, so the input looks like
 * {"value":{"values":[{"activity":1,"confidence":85}]}}. Each activity code indexes a fixed enum
 * table, and each confidence is scaled down by ten.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.item.itemcreator.IItemCreator;

import java.util.ArrayList;

public class ActivityRecognitionISHCreator implements IItemCreator {
    /**
     * The compound flag is ignored, so both overloads return the same result.
     */
    @Override
    public ActivityRecognition create(String ishData, boolean compound) {
        return create(ishData);
    }

    @Override
    public ActivityRecognition create(String ishData) {
        Gson gson = new Gson();
        ActivityRecognitionISHCreator.Data data = gson.fromJson(ishData, ActivityRecognitionISHCreator.Data.class);
        ArrayList<PhysicalActivity> combination = new ArrayList<>();

        // A code's position in this table is its value, so reordering entries changes the result.
        // Codes outside 0 to 7 have no entry and throw.
        ActivityName[] activityArray = {ActivityName.NONE, ActivityName.WALKING,
                ActivityName.RUNNING, ActivityName.BIKING, ActivityName.INCAR,
                ActivityName.SEDENTARY,ActivityName.UNKNOWN, ActivityName.RANDOM};
        for(ActivityRecognitionISHCreator.Data.Value.Elem elem : data.value.values) {
            // Integer division drops the remainder, so a confidence of 85 becomes 8 and 9 becomes
            // 0.
            combination.add(new PhysicalActivity(activityArray[elem.activity], elem.confidence / 10));
        }

        return new ActivityRecognition(combination);
    }

    static class Data {
        static class Value {
            static class Elem {
                public int activity;
                public int confidence;
            }
            public ArrayList<Elem> values = new ArrayList<>();
        }
        public Value value;
    }
}

/*
 * Converts an ActivityRecognition item to and from a JSON object that holds an "activities" array
 * of {"name", "probability"} entries. fromJson appends each parsed entry to the given item through
 * addActivity. toJson rebuilds the array from getActivities in list order. Both directions refuse
 * an empty activity list, and JSON errors and a wrong item type both surface as
 * IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.Item;
import com.intel.context.item.activityrecognition.PhysicalActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityRecognitionHelper extends BaseHelper {

  private ActivityRecognitionHelper() {
  }

  public static boolean isStateItem() {
    return true;
  }

  public static boolean isHistoricalItem() {
    return false;
  }

  /**
   * Entries are added to the item one at a time as they are parsed. If the entry at index 2 is
   * malformed, entries 0 and 1 are already on the item when the exception is thrown. A missing
   * "name" or "probability" key throws JSONException, which is rethrown below.
   */
  public static void fromJson(Item item, String json) {
    if (item instanceof ActivityRecognition) {
      ActivityRecognition ar = (ActivityRecognition) item;

      try {
        JSONObject jRoot = new JSONObject(json);
        JSONArray activities;
        activities = jRoot.getJSONArray("activities");

        // activities array must not be empty
        if (activities.length() == 0) {
          // This is not a JSONException, so it passes through the catch below unchanged.
          throw new IllegalArgumentException("Activities array can not be empty");
        }

        for (int i = 0; i < activities.length(); i++) {
          JSONObject activity = activities.getJSONObject(i);
          String name = activity.getString("name");
          int probability = activity.getInt("probability");

          ar.addActivity(name, probability);
        }
      }
      catch(JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    else {
      // A null item also ends up here, because instanceof is false for null, and item.getClass()
      // then throws NullPointerException.
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }

  public static String toJson(Item item) {
    if (item instanceof ActivityRecognition) {
      ActivityRecognition ar = (ActivityRecognition) item;

      JSONObject jRoot = new JSONObject();
      JSONArray jActivities = new JSONArray();

      // activities array must not be empty
      if (ar.getActivities().size() == 0) {
        throw new IllegalArgumentException("Activities array can not be empty");
      }

      // add all activities to jActivities
      for (PhysicalActivity pa : ar.getActivities()) {
        String name = pa.getActivity();
        int pro = pa.getProbability();

        JSONObject jo = new JSONObject();
        try {
          jo.put("name",name);
          jo.put("probability",pro);
          jActivities.put(jo);
        } catch (JSONException e) {
          throw new IllegalArgumentException(e.getMessage());
        }
      }

      try {
        jRoot.put("activities",jActivities);
      } catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
      return jRoot.toString();
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }
}

/*
 * Reads and writes a Battery item as a flat JSON object. Four keys are required in both
 * directions: level, status, plugged and batteryPresent. temperature, timeOnBattery and
 * remainingBatteryLife are optional, and a negative value for them in the item is left out of the
 * JSON. fromJson applies each value to the item as soon as it is read.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Battery;
import com.intel.context.item.Item;
import com.intel.context.item.battery.BatteryStatus;

import org.json.JSONException;
import org.json.JSONObject;

public final class BatteryHelper extends BaseHelper {

  private BatteryHelper() {
  }

  public static boolean isStateItem() {
    return true;
  }

  public static boolean isHistoricalItem() {
    return false;
  }

  public static void fromJson(Item item, String json) {
    if (item instanceof Battery) {
      Battery b = (Battery) item;

      try {
        JSONObject jRoot = new JSONObject(json);

        int temperature;
        long timeOnBattery;
        long remainingBatteryLife;

        // Setters run in reading order, so a failure partway through, such as a missing "plugged"
        // key, leaves level, batteryPresent and status already set on the item.
        int batteryLevel = jRoot.getInt("level");
        b.setLevel(batteryLevel);
        boolean present = jRoot.getBoolean("batteryPresent");
        b.setBatteryPresent(present);
        String status = jRoot.getString("status");
        b.setStatus(BatteryStatus.valueOf(status));
        boolean plugged = jRoot.getBoolean("plugged");
        b.setPlugged(plugged);

        // Optional keys that are absent from the JSON leave the item's current values untouched.
        if (jRoot.has("temperature")) {
          temperature = jRoot.getInt("temperature");
          b.setTemperature(temperature);
        }
        if (jRoot.has("timeOnBattery")) {
          timeOnBattery = jRoot.getLong("timeOnBattery");
          b.setTimeOnBattery(timeOnBattery);
        }
        if (jRoot.has("remainingBatteryLife")) {
          remainingBatteryLife = jRoot.getLong("remainingBatteryLife");
          b.setRemainingBatteryLife(remainingBatteryLife);
        }
      }
      catch(JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
        + item.getClass().getSimpleName());
    }
  }

  public static String toJson(Item item) {
    if (item instanceof Battery) {
      Battery b = (Battery) item;
      JSONObject jRoot = new JSONObject();

      try {
        // A negative level counts as uninitialized and is rejected; 0 is a valid level and is
        // written.
        if (b.getLevel() < 0) {
          throw new IllegalArgumentException("Battery Level is not initialized");
        }
        else {
          jRoot.put("level",b.getLevel());
        }

        if (b.getStatus() == null) {
          throw new IllegalArgumentException("Battery Status is not initialized");
        }
        else {
          jRoot.put("status",b.getStatus());
        }
        jRoot.put("plugged",b.getPlugged());

        jRoot.put("batteryPresent",b.getBatteryPresent());

        // For example, temperature -1 omits the key, while 0 writes "temperature":0. The same rule
        // applies to the two time values below.
        if (b.getTemperature() >= 0) {
          jRoot.put("temperature",b.getTemperature());
        }

        if (b.getTimeOnBattery() >= 0) {
          jRoot.put("timeOnBattery",b.getTimeOnBattery());
        }

        if (b.getRemainingBatteryLife() >= 0) {
          jRoot.put("remainingBatteryLife",b.getRemainingBatteryLife());
        }
      }
      catch (JSONException e) {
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

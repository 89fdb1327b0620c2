/*
 * Converts a Call item to and from a flat JSON object. It has a required notificationType and
 * ringQuantity, plus an optional caller, missedQuantity and a nested contactInfo object that holds
 * the contact name. fromJson sets each value on the item as it is read. toJson leaves out any
 * optional value that is null or negative.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Call;
import com.intel.context.item.Item;
import com.intel.context.item.call.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallHelper extends BaseHelper {

  private CallHelper() {
  }

  public static boolean isStateItem() {
    return true;
  }

  public static boolean isHistoricalItem() {
    return false;
  }

  public static void fromJson(Item item, String json) {
    if (item instanceof Call) {
      Call call = (Call) item;

      try {
        JSONObject jRoot = new JSONObject(json);

        String notificationType = jRoot.getString("notificationType");
        // notificationType is read and set before ringQuantity, so a missing ringQuantity key
        // still leaves the new notification type on the item.
        call.setNotificationType(NotificationType.valueOf(notificationType));
        int ringQuantity = jRoot.getInt("ringQuantity");
        JSONObject jObject;
        call.setRingQuantity(ringQuantity);

        // The contact name sits one level down, as {"contactInfo":{"name":...}}. A contactInfo
        // object without "name" throws JSONException.
        if (jRoot.has("contactInfo")) {
          jObject = jRoot.getJSONObject("contactInfo");
          String contactName = jObject.getString("name");
          call.setContactName(contactName);
        }
        if (jRoot.has("caller")) {
          String caller = jRoot.getString("caller");
          call.setCaller(caller);
        }
        if (jRoot.has("missedQuantity")) {
          int missedQuantity = jRoot.getInt("missedQuantity");
          call.setMissedQuantity(missedQuantity);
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
    if (item instanceof Call) {
      Call call = (Call) item;
      JSONObject jObject = new JSONObject();
      try {

        if (call.getNotificationType() == null) {
          throw new IllegalArgumentException("Notification type can not be nul");
        }
        else {
          jObject.put("notificationType", call.getNotificationType());
        }

        // Zero rings is accepted; only a negative count is refused.
        if (call.getRingQuantity() < 0) {
          throw new IllegalArgumentException("Invalid ring quantity");
        }
        else {
          jObject.put("ringQuantity", call.getRingQuantity());
        }

        // A null caller makes put drop the key, so the output then has no "caller" entry.
        jObject.put("caller",call.getCaller());

        // A negative missed count is treated as unset and omitted, while 0 is written.
        if (call.getMissedQuantity() >= 0) {
          jObject.put("missedQuantity",call.getMissedQuantity());
        }

        // contactInfo is built on every call but attached only when a contact name exists.
        JSONObject contactinfo = new JSONObject();

        String contact_name = call.getContactName();
        if (contact_name != null) {
          contactinfo.put("name", contact_name);
          jObject.put("contactInfo", contactinfo);
        }
      } catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
      return jObject.toString();
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }

}

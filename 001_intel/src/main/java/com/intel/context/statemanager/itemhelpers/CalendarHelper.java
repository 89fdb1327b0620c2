/*
 * Converts a Calendar item to and from {"events": [...]}, one JSON object per CalendarEvent.
 * startDate and endDate are required in both directions; duration, title, description, location
 * and timeZone are optional. fromJson builds a new event list and sets it on the item only once
 * all entries have parsed. toJson writes events in list order and stops at the first event that is
 * missing a date.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Calendar;
import com.intel.context.item.Item;
import com.intel.context.item.calendar.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarHelper extends BaseHelper {

  private CalendarHelper() {
  }

  public static boolean isStateItem() {
    return true;
  }

  public static boolean isHistoricalItem() {
    return false;
  }

  public static void fromJson(Item item, String json) {
    if (item instanceof Calendar) {
      Calendar calendar = (Calendar) item;
      List<CalendarEvent> events = new ArrayList<CalendarEvent>();

      try {
        JSONObject jobject = new JSONObject(json);
        JSONArray jEvents = jobject.getJSONArray("events");

        for (int i = 0; i < jEvents.length(); i++) {
          JSONObject jEvent = jEvents.getJSONObject(i);
          // These are declared inside the loop, so each event starts from null and a missing key
          // never carries over from the previous event.
          String title = null;
          String description = null;
          String location = null;
          String duration = null;
          String timezone = null;
          // Missing date keys throw JSONException, which is rethrown as IllegalArgumentException,
          // so the item's events stay unchanged.
          String startDate = jEvent.getString("startDate");
          String endDate = jEvent.getString("endDate");

          if (jEvent.has("duration")) {
              duration = jEvent.getString("duration");
          }
          if (jEvent.has("title")) {
              title = jEvent.getString("title");
          }
          if (jEvent.has("description")) {
              description = jEvent.getString("description");
          }
          if (jEvent.has("location")) {
              location = jEvent.getString("location");
          }
          // The JSON key is "timeZone" while the event property is timezone; both directions use
          // these exact spellings.
          if (jEvent.has("timeZone")) {
              timezone = jEvent.getString("timeZone");
          }
          CalendarEvent ce = new CalendarEvent(startDate, endDate);
          ce.setDuration(duration);
          ce.setTitle(title);
          ce.setDescription(description);
          ce.setLocation(location);
          ce.setTimezone(timezone);
          events.add(ce);
        }
        calendar.setEvents(events);
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }

  public static String toJson(Item item) {
    if (item instanceof Calendar) {
      Calendar calendar = (Calendar) item;
      JSONObject jobject = new JSONObject();
      JSONArray jArray = new JSONArray();

      List<CalendarEvent> events = calendar.getEvents();
      // This check sits before the try, so a null list fails without building anything, while an
      // empty list yields {"events":[]}.
      if (events == null) {
        throw new IllegalArgumentException("Event list can not be null");
      }
      try {
        for (CalendarEvent event : events) {

          JSONObject jEvent = new JSONObject();
          // A missing start date is checked first and aborts the whole conversion, even if earlier
          // events were already converted.
          if (event.getStartDate() == null) {
            throw new IllegalArgumentException("Start date is missing in calendar event");
          }
          else {

            jEvent.put("startDate", event.getStartDate());
            if (event.getEndDate() == null) {
              throw new IllegalArgumentException("End date is missing in calendar event");
            }
            else {
              jEvent.put("endDate", event.getEndDate());
            }
            // org.json's put drops the key when the value is null, so unset optional fields do not
            // appear in the output, and fromJson leaves them null on the way back.
            jEvent.put("duration", event.getDuration());
            jEvent.put("title", event.getTitle());
            jEvent.put("description", event.getDescription());
            jEvent.put("location", event.getLocation());
            jEvent.put("timeZone", event.getTimezone());

            jArray.put(jEvent);
          }
        }
        jobject.put("events", jArray);
      }
      catch (JSONException e) {
        throw new IllegalArgumentException(e.getMessage());
      }
      return jobject.toString();
    }
    else {
      throw new IllegalArgumentException("Wrong type of item: "
          + item.getClass().getSimpleName());
    }
  }
}

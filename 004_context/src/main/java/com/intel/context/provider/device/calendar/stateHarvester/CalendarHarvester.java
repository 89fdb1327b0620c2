package com.intel.context.provider.device.calendar.stateHarvester;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.util.Log;

import com.intel.context.Type;
import com.intel.context.common.DateUtils;
import com.intel.context.common.StringUtils;
import com.intel.context.item.CalendarItem;
import com.intel.context.provider.IProviderPublisher;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ingroup ProviderDevice
 * @brief Calendar support class. Harvest calendar input data and send context state to IProviderPublisher of the Calendar events in the time window
 * 
 * This class uses provider android.provider.Calendar 
 * 
 * It's necessary include the next permission in the manifest:
 * * <uses-permission android:name="android.permission.READ_CALENDAR"></uses-permission>
 * 
 * 
 * And add the next settings to TIME_WINDOW variable if you want to change the range of time where you want to get the events
 * 
 * 
 *
 */
public class CalendarHarvester
    extends
        BroadcastReceiver
{

    private String TAG = "CalendarHarvester";

    /**
     * Provider Context
     */
    private Context mContext;

    /**
     * Time window is from now until now plus time window in milliseconds
     */
    private long TIME_WINDOW = 86400000; // 1 day

    /**
     * content uri used to obtain calendar events instances (date + event_id). Reference: Calendar
     * Provider.Instances (http://developer.android.com/reference/android/provider/CalendarContract.Instances.html)
     */
    private Uri INSTANCES_URI = Uri.parse("content://com.android.calendar/instances/when");

    /**
     * content uri used to obtain details of calendar event
     */
    private Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");

    /**
     * Context Publisher to send Context Item State
     */
    private IProviderPublisher mPublisher;

    /**
     * Constructor of the class
     * 
     * @param publisher Publisher for updateState
     */
    public CalendarHarvester(IProviderPublisher publisher)
    {
        mPublisher = publisher;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //save provider context
        mContext = context;

        //get events list
        HashMap<Integer, JSONObject> eventList = getCalendarEvents();

        //update state and send information about current events
        setEventDetails(eventList);
    }

    /**
     * Get the list of events (event_id, start_date, end_date) in the time window. This information is stored in a HashMap
     * <event_id, {"title", "startDate", "endDate"} >
     * 
     * Note: The displayed events depend on the events configured in the calendar app
     */
    private HashMap<Integer, JSONObject> getCalendarEvents()
    {
        // now
        Date now = new Date();

        // The method always returns a map, empty when the query returns no cursor.
        HashMap<Integer, JSONObject> eventsList = null;

        // define content-uri to query to calendar instances table
        Uri.Builder builder = INSTANCES_URI.buildUpon();

        // add times for query
        ContentUris.appendId(builder, now.getTime());
        // The window is appended as two path ids, begin and end in ms: now to now + 86400000, 24
        // hours.
        ContentUris.appendId(builder, now.getTime() + TIME_WINDOW);

        // The sort is lost in the HashMap below. Keyed by event id, a recurring event with several
        // instances in the window keeps only the last one read.
        String order = "startDay ASC, startMinute ASC";

        Cursor eventCur = mContext.getContentResolver().query(builder.build(), new String[] { Instances.EVENT_ID, Instances.TITLE, Instances.BEGIN, Instances.END },

        null, null, order);

        eventsList = new HashMap<Integer, JSONObject>();

        if (eventCur != null)
        {
            //move on the beginning
            while (eventCur.moveToNext())
            {
                JSONObject eventJson = new JSONObject();

                try
                {
                    eventJson.put("title", eventCur.getString(eventCur.getColumnIndex(Instances.TITLE)));
                    eventJson.put("startDate", DateUtils.getFormatDate(eventCur.getLong(eventCur.getColumnIndex(Instances.BEGIN))));
                    eventJson.put("endDate", DateUtils.getFormatDate(eventCur.getLong(eventCur.getColumnIndex(Instances.END))));

                    eventsList.put(eventCur.getInt(eventCur.getColumnIndex(Instances.EVENT_ID)), eventJson);
                }
                catch (JSONException e)
                {
                    // A row that fails JSON building is logged and left out of the map.
                    Log.e(TAG, e.getMessage());
                }
            }

            //close the cursor
            eventCur.close();
        }

        return eventsList;
    }

    /**
     * Set details for the events in the time window (event_id, description, duration, location, timezone). This information is stored
     * in a jsonArray
     */
    private void setEventDetails(HashMap<Integer, JSONObject> eventsList)
    {

        // Nothing is published when no event falls in the window.
        if ((eventsList != null) && (eventsList.size() > 0))
        {
            // Keys are integers, so the IN list holds only digits and commas.
            String eventsIds = StringUtils.join(eventsList.keySet(), ",");
            JSONArray jsonArray = new JSONArray();

            //Create the CalendarState Object for store the value and the last update
            CalendarItem calendarState = new CalendarItem();

            // Search query: details of the events found in the time window
            Cursor eventCur = mContext.getContentResolver().query(EVENTS_URI, new String[] { Events._ID, Events.DESCRIPTION, Events.DURATION, Events.EVENT_LOCATION, Events.EVENT_TIMEZONE }, Events._ID + " IN(" + eventsIds
                    + ")", null, null);

            // With a cursor the state is published even if no row matched, as an empty array.
            // Array order follows this cursor, not start time.
            if (eventCur != null)
            {
                //move on the beginning
                while (eventCur.moveToNext())
                {
                    JSONObject eventJson = new JSONObject();

                    try
                    {
                        // The object from the first query is extended in place; the new JSONObject
                        // above is replaced.
                        eventJson = eventsList.get(eventCur.getInt(eventCur.getColumnIndex(Events._ID)));

                        eventJson.put("description", eventCur.getString(eventCur.getColumnIndex(Events.DESCRIPTION)));
                        eventJson.put("duration", eventCur.getString(eventCur.getColumnIndex(Events.DURATION)));
                        eventJson.put("location", eventCur.getString(eventCur.getColumnIndex(Events.EVENT_LOCATION)));

                        // Java's TimeZone.getTimeZone returns GMT for an ID it does not recognize.
                        TimeZone timeZone = TimeZone.getTimeZone(eventCur.getString(eventCur.getColumnIndex(Events.EVENT_TIMEZONE)));

                        String displayName = timeZone.getDisplayName(false, TimeZone.SHORT);

                        // The short standard-time name is used; any name other than "UTC" is
                        // prefixed, e.g. "CET" becomes "UTC/CET".
                        if (!displayName.equals("UTC"))
                        {
                            displayName = "UTC/" + displayName;
                        }

                        eventJson.put("timeZone", displayName);

                        //put the event object on the json array
                        jsonArray.put(eventJson);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, e.getMessage());
                    }
                }
                //close the cursor
                eventCur.close();

                //set eventArray on calendarState object
                calendarState.setEventArray(jsonArray);

                //check if publisher is null
                if (mPublisher != null)
                {
                    //set value of the calendar state on the Calendar state updater
                    mPublisher.updateState(Type.CALENDAR, calendarState);
                }
            }
        }
    }
}

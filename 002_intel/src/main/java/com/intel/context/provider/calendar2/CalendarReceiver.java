package com.intel.context.provider.calendar2;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.context.item.Calendar;
import com.intel.context.item.calendar.CalendarEvent;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.context.provider.IProviderPublisher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Calendar events broadcast receiver.
 * Queries the calendar events of the next 24 hours and publishes them.
 */
public final class CalendarReceiver extends BroadcastReceiver
{

    private IProviderPublisher publisher;

    /**
     * <p>Calendar instance query helper.
     */
    private ContentQueryHelper instanceQuery;

    /**
     * <p>Calendar event query helper.
     */
    private ContentQueryHelper eventQuery;

    /**
     * URI where instances resolve to.
     */
    private static final Uri INSTANCES_URI = Uri.parse("content://com.android.calendar/instances/when");

    /**
     * URI where events resolve to.
     */
    private static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");

    /**
     * Class constructor.
     *
     * @param publisher The provider publisher.
     * @param instanceQuery The query helper to be used to query calendar instances.
     * @param eventQuery The query helper to be used to query calendar events.
     */
    public CalendarReceiver(final IProviderPublisher publisher, final ContentQueryHelper instanceQuery, final ContentQueryHelper eventQuery) {
        this.publisher = publisher;
        this.instanceQuery = instanceQuery;
        this.eventQuery = eventQuery;
    }

    /**
     * Queries for upcoming events (within 24 hours) and publishes them.
     * @param context The context.
     * @param intent The intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays null when the instance query returns no cursor; publishEvents treats null the same
        // as empty and publishes nothing.
        HashMap<Integer,CalendarEvent> eventMap = null;
        // Prepare URI ranges
        Uri.Builder instanceQueryUriBuilder = INSTANCES_URI.buildUpon();
        // The window runs from now to now + 1000*60*60*24 = 86,400,000 ms (24 hours). The product
        // fits in an int and is widened to long when added to now.
        long now = new Date().getTime();
        ContentUris.appendId(instanceQueryUriBuilder, now);
        ContentUris.appendId(instanceQueryUriBuilder, now + (1000 * 60 * 60 * 24));

        // Get events for current day
        Cursor instanceCursor = instanceQuery.query2(instanceQueryUriBuilder.build(), new String[]{
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END
        }, null, null, "startDay ASC, startMinute ASC");
        if (instanceCursor != null)
        {
            eventMap = new HashMap<Integer,CalendarEvent>();
            while (instanceCursor.moveToNext())
            {
                CalendarEvent calendarEvent = new CalendarEvent(
                        AwareClientUtils.formatTimestamp(instanceCursor.getLong(instanceCursor.getColumnIndex(CalendarContract.Instances.BEGIN))),
                        AwareClientUtils.formatTimestamp(instanceCursor.getLong(instanceCursor.getColumnIndex(CalendarContract.Instances.END)))
                        );
                calendarEvent.setTitle(instanceCursor.getString(instanceCursor.getColumnIndex(CalendarContract.Instances.TITLE)));
                // Keyed by event id. When a recurring event has several instances in the window,
                // each later row replaces the earlier one, so only the last instance in start
                // order is kept for that event.
                eventMap.put(instanceCursor.getInt(instanceCursor.getColumnIndex(CalendarContract.Instances.EVENT_ID)), calendarEvent);
            }
            instanceCursor.close();
        }

        // If events were found, query the additional information and publish the event
        publishEvents(eventMap);
    }

    /**
     * Publish calendar event to application/framework.
     * @param events The calendar events.
     */
    private void publishEvents(HashMap<Integer,CalendarEvent> events)
    {
        // With no events, nothing is published at all, not even an empty Calendar payload.
        if (events == null || events.size() <= 0) { return; }
        // Query for calendar events 
        List<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();
        // The map keys are ints, so they join without quoting. For example, keys 3, 7 and 12 give
        // "_id IN(3,7,12)". This limits the event rows to ids already in the map.
        String selection = CalendarContract.Events._ID+" IN("+AwareClientUtils.join(events.keySet(), ",")+")";
        String[] eventsProjection = new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DURATION,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.EVENT_TIMEZONE
        };
        Cursor eventCursor;
        if ((eventCursor = eventQuery.query2(EVENTS_URI, eventsProjection, selection, null, null)) != null)
        {
            while (eventCursor.moveToNext())
            {
                // Update previous data with additional event information
                CalendarEvent calendarEvent = events.get(eventCursor.getInt(eventCursor.getColumnIndex(CalendarContract.Events._ID)));
                calendarEvent.setDescription(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
                calendarEvent.setDuration(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.DURATION)));
                calendarEvent.setLocation(eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION)));
                // Get human readable offset date
                String timezone = eventCursor.getString(eventCursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));
                // TimeZone falls back to GMT for an id it does not recognise. The short,
                // non-daylight name is used, e.g. "America/Los_Angeles" gives "PST".
                timezone = TimeZone.getTimeZone(timezone).getDisplayName(false, TimeZone.SHORT);
                // A plain "UTC" is kept as is; any other name gets a prefix, e.g. "UTC/PST" or
                // "UTC/GMT".
                if (!timezone.equals("UTC"))
            	{
                    timezone = "UTC/"+timezone;
            	}
                calendarEvent.setTimezone(timezone);
                // Add event to queue
                calendarEvents.add(calendarEvent);
            }
            eventCursor.close();
            
            // The list follows the order of the events cursor, which is queried with no sort
            // order. The start-time ordering of the instance query is not carried over.
            Calendar calendarPayload = new Calendar(calendarEvents);
            
            // The publisher may be null. In that case both queries still run, but the payload is
            // dropped.
            if (this.publisher != null)
                this.publisher.updateState(calendarPayload);
        }
    }

}

/*
 * Builds and publishes the calendar events of the next 24 hours on each broadcast. The first query
 * reads event instances in that window and keeps begin, end and title per event id in a map.
 * publishEvents then looks those ids up in the events table, adds description, duration, location
 * and time zone to the same objects, and publishes them as one Calendar item. Nothing is published
 * when no instance falls in the window or the event query returns null.
 */
package com.intel.context.provider.calendarevents;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;

import com.intel.common.ActivityRegression;
import com.intel.context.item.Calendar;
import com.intel.context.item.calendar.CalendarEvent;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.ContentQueryHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Collects, composes and publishes the Calendar information from the device calendar provider.
 *
 */
public final class CalendarEventReceiver extends BroadcastReceiver {
    /**
     * The instances "when" URI takes a begin and an end time in milliseconds as two appended path
     * segments, and onReceive appends them in that order.
     */
    private static final Uri instancesUri = Uri.parse("content://com.android.calendar/instances/when");
    private static final Uri eventsUri = Uri.parse("content://com.android.calendar/events");
    private IProviderPublisher publisher;
    private ContentQueryHelper instanceQuery;
    private ContentQueryHelper eventQuery;

    /**
     * Class constructor used to initialize the needed members.
     *
     * @param publisher The publisher of the state provider.
     * @param instanceQuery Used for querying calendar instances.
     * @param eventQuery Used for querying calendar events.
     */
    public CalendarEventReceiver(IProviderPublisher publisher, ContentQueryHelper instanceQuery, ContentQueryHelper eventQuery) {
        this.publisher = publisher;
        this.instanceQuery = instanceQuery;
        this.eventQuery = eventQuery;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Get the current date
        Uri.Builder builder = instancesUri.buildUpon();
        String[] projection = new String[] {
            Instances.EVENT_ID,
            Instances.TITLE,
            Instances.BEGIN,
            Instances.END
        };
        // The window runs from now to one day later. For example, now = 1000 gives the path
        // ".../when/1000/86401000".
        long today = new Date().getTime();
        ContentUris.appendId(builder, today);
        // Calendar info is sought for only the next 24h
        ContentUris.appendId(builder, today + DateUtils.DAY_IN_MILLIS);
        // The rows come sorted by start day and minute, but they are stored in a HashMap, so that
        // order is not carried into the published list.
        Cursor cur = instanceQuery.query(builder.build(), projection, null,
            null, Instances.START_DAY + " ASC, " + Instances.START_MINUTE + " ASC");
        int event_id;
        // Keyed by event id, so when a repeating event has several instances in the window, put
        // keeps only the last one read.
        HashMap<Integer, CalendarEvent> events = new HashMap<Integer, CalendarEvent>();

        if (cur != null) {
            while (cur.moveToNext()) {
                CalendarEvent event = new CalendarEvent(
                    ActivityRegression.getFormatDate(cur.getLong(cur.getColumnIndex(Instances.BEGIN))),
                    ActivityRegression.getFormatDate(cur.getLong(cur.getColumnIndex(Instances.END))));
                event.setTitle(cur.getString(cur.getColumnIndex(Instances.TITLE)));
                event_id = cur.getInt(cur.getColumnIndex(Instances.EVENT_ID));
                events.put(event_id, event);
            }

            cur.close();
        }

        // Called even with an empty map, since publishEvents checks for that itself.
        publishEvents(events);
    }

    /**
     * Publishes the previously retrieved events after getting the location and description for the corresponding event instances.
     *
     * @param events The retrieved events keyed by event id.
     */
    private void publishEvents(HashMap<Integer, CalendarEvent> events) {
        // No items and no publish when no instance was found in the window.
        if (events != null && events.size() > 0) {
            // The ids become the body of an IN clause. For example, ids 4 and 9 give "_id
            // IN(4,9)".
            String event_ids = ActivityRegression.join(events.keySet(), ",");
            Calendar calendarInfo = new Calendar();
            List<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
            String[] projection;
            String selection;
            CalendarEvent event;
            Cursor cur;
            int event_id;
            projection = new String[] {
                Events._ID,
                Events.DESCRIPTION,
                Events.DURATION,
                Events.EVENT_LOCATION,
                Events.EVENT_TIMEZONE
            };
            selection = Events._ID + " IN(" + event_ids + ")";

            // Every returned id came from the map's keys, so get finds the event built in
            // onReceive, and the details are set on that same object.
            if ((cur = eventQuery.query(eventsUri, projection, selection, null, null)) != null) {
                while (cur.moveToNext()) {
                    event_id = cur.getInt(cur.getColumnIndex(Events._ID));
                    event = events.get(event_id);
                    event.setDescription(cur.getString(cur.getColumnIndex(Events.DESCRIPTION)));
                    event.setDuration(cur.getString(cur.getColumnIndex(Events.DURATION)));
                    event.setLocation(cur.getString(cur.getColumnIndex(Events.EVENT_LOCATION)));
                    // An unknown zone id resolves to GMT. The short standard-time name is kept as
                    // is when it is "UTC" and gets a "UTC/" prefix otherwise, e.g. "PST" becomes
                    // "UTC/PST".
                    String timezone = TimeZone.getTimeZone(cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE))).getDisplayName(false, TimeZone.SHORT);

                    if (!timezone.equals("UTC")) {
                        timezone = "UTC/" + timezone;
                    }

                    event.setTimezone(timezone);
                    // Only events matched by this second query reach the list, so an instance
                    // whose event row is not returned is left out.
                    eventList.add(event);
                }

                cur.close();
                // Published whenever the cursor is non-null, even when it had no rows and the list
                // is empty.
                calendarInfo.setEvents(eventList);

                if (publisher != null) {
                    publisher.updateState(calendarInfo);
                }
            }
        }
    }
}

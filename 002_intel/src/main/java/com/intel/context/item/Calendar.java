package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.calendar.CalendarEvent;

import java.util.List;

/**
 * This class defines the context item for the calendar events of the device.
 */
public final class Calendar extends Item {

    @SerializedName("events")
    private List<CalendarEvent> mEvents;

    public Calendar() {
    }

    /**
     * @param events the calendar events
     */
    public Calendar(List<CalendarEvent> events) {
        mEvents = events;
    }

    public List<CalendarEvent> getEvents() {
        return mEvents;
    }

    public void setEvents(List<CalendarEvent> events) {
        mEvents = events;
    }

    @Override
    public String getContextType() {
        return ContextType.CALENDAR.getIdentifier();
    }
}

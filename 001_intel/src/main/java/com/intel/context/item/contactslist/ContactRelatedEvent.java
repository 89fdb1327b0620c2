package com.intel.context.item.contactslist;

/**
 * Represents an event related to a contact
 */
public final class ContactRelatedEvent {

    /**
     * Event date
     */
    private String date;

    /**
     * Event name (birthday, anniversary,...)
     */
    private String name;

    /**
     * @param date
     *            event's date
     * @param name
     *            event's name
     */
    public ContactRelatedEvent(String date, String name) {
        // Parameters come date first and name second, the reverse of the assignment order here.
        // Both are kept as given and may be null.
        this.name = name;
        this.date = date;
    }

    /**
     * Gets the event's date
     * 
     * @return date event's date
     */
    public final String getDate() {
        return this.date;
    }

    /**
     * Gets the event's name
     * 
     * @return event's name
     */
    public final String getName() {
        return this.name;
    }
}

package com.intel.context.item.contactslist;

import java.util.List;

/**
 * Represents a contact
 */
public final class Contact {

    /**
     * Contact's name
     */
    private String name = null;

    /**
     * Contact's home addresses
     */
    private List<String> homeAddresses = null;

    /**
     * Contact's work addresses
     */
    private List<String> workAddresses = null;

    /**
     * Contact's other addresses
     */
    private List<String> otherAddresses = null;

    /**
     * Contact's personals emails
     */
    private List<String> personalEmails = null;

    /**
     * Contact's work emails
     */
    private List<String> workEmails = null;

    /**
     * Contact's other emails
     */
    private List<String> otherEmails = null;

    /**
     * Contact's home phones
     */
    private List<String> homePhones = null;

    /**
     * Contact's mobile phones
     */
    private List<String> mobilePhones = null;

    /**
     * Contact's work phones
     */
    private List<String> workPhones = null;

    /**
     * Contact's other phones
     */
    private List<String> otherPhones = null;

    /**
     * Contact's event list (birthday, anniversary,...)
     */
    private List<ContactRelatedEvent> events = null;

    /**
     * Contact's relationship with other contacts
     */
    private List<ContactRelationship> relationships = null;

    /**
     * @param name
     *            contact's name
     * @param homeAddresses
     *            contact's home addresses
     * @param workAddresses
     *            contact's work addresses
     * @param otherAddresses
     *            contact's other addresses
     * @param personalEmails
     *            contact's personal emails
     * @param workEmails
     *            contact's work emails
     * @param otherEmails
     *            contact's other emails
     * @param homePhones
     *            contact's home phones
     * @param mobilePhones
     *            contact's mobile phones
     * @param workPhones
     *            contact's work phones
     * @param otherPhones
     *            contact's other phones
     * @param events
     *            contact's related events (birthday, anniversary,...)
     * @param relationships
     *            contact's relationship with other contacts
     */
    public Contact(String name, List<String> homeAddresses, List<String> workAddresses,
            List<String> otherAddresses, List<String> personalEmails, List<String> workEmails,
            List<String> otherEmails, List<String> homePhones, List<String> mobilePhones,
            List<String> workPhones, List<String> otherPhones,
            List<ContactRelatedEvent> events, List<ContactRelationship> relationships) {
        // Every list is stored as passed, with no copy and no null check. A null argument makes
        // its getter return null, and later changes the caller makes to a list show through this
        // contact.
        this.name = name;
        // No field has a setter, so the references are fixed once constructed, but the contents of
        // each list can still change.
        this.homeAddresses = homeAddresses;
        this.workAddresses = workAddresses;
        this.otherAddresses = otherAddresses;
        this.personalEmails = personalEmails;
        this.workEmails = workEmails;
        this.otherEmails = otherEmails;
        this.homePhones = homePhones;
        this.mobilePhones = mobilePhones;
        this.workPhones = workPhones;
        this.otherPhones = otherPhones;
        // Events keep their dates as free-form strings; nothing here parses or checks them, and
        // list order is kept as given.
        this.events = events;
        this.relationships = relationships;
    }

    /**
     * Gets the contact's name
     * 
     * @return contact's name
     */
    public final String getName() {
        // May be null, since the constructor accepts any name.
        return this.name;
    }

    /**
     * Gets the contact's home addresses
     * 
     * @return contact's home addresses
     */
    public final List<String> getHomeAddresses() {
        // Returns the stored list itself, so edits made through it change this contact; the same
        // holds for every list getter below.
        return homeAddresses;
    }

    /**
     * Gets the contact's work addresses
     * 
     * @return contact's work addresses
     */
    public final List<String> getWorkAddresses() {
        return workAddresses;
    }

    /**
     * Gets the contact's other addresses
     * 
     * @return contact's other addresses
     */
    public final List<String> getOtherAddresses() {
        return this.otherAddresses;
    }

    /**
     * Gets the contact's personal emails
     * 
     * @return contact's personal emails
     */
    public final List<String> getPersonalEmails() {
        return this.personalEmails;
    }

    /**
     * Gets the contact's work emails
     * 
     * @return contact's work emails
     */
    public final List<String> getWorkEmails() {
        return this.workEmails;
    }

    /**
     * Gets the contact's other emails
     * 
     * @return contact's other emails
     */
    public final List<String> getOtherEmails() {
        return this.otherEmails;
    }

    /**
     * Gets the contact's home phones
     * 
     * @return contact's home phones
     */
    public final List<String> getHomePhones() {
        return this.homePhones;
    }

    /**
     * Gets the contact's mobile phones
     * 
     * @return contact's mobile phones
     */
    public final List<String> getMobilePhones() {
        return this.mobilePhones;
    }

    /**
     * Gets the contact's work phones
     * 
     * @return contact's work phones
     */
    public final List<String> getWorkPhones() {
        return this.workPhones;
    }

    /**
     * Gets the contact's other phones
     * 
     * @return contact's other phones
     */
    public final List<String> getOtherPhones() {
        return this.otherPhones;
    }

    /**
     * Gets the events related to a contact (birthday, anniversary,...)
     * 
     * @return events related to a contact (birthday, anniversary,...)
     */
    public final List<ContactRelatedEvent> getEvents() {
        // Null when the contact was built without events, rather than an empty list.
        return this.events;
    }

    /**
     * Gets the contacts related to this one (friend, brother,...)
     * 
     * @return contact's related to this one
     */
    public final List<ContactRelationship> getRelationships() {
        return this.relationships;
    }
}

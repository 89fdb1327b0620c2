package com.intel.context.item.contactslist;

/**
 * Represents a relationship of a contact with another person
 */
public final class ContactRelationship {

    /**
     * Name of the related person
     */
    private String name;

    /**
     * Relationship (brother, manager,...)
     */
    private String relationship;

    /**
     * @param name
     *            name of the related person
     * @param relationship
     *            relationship with that person
     */
    public ContactRelationship(String name, String relationship) {
        this.name = name;
        this.relationship = relationship;
    }

    public final String getName() {
        return this.name;
    }

    public final String getRelationship() {
        return this.relationship;
    }
}

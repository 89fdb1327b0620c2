package com.intel.context.item;

import com.intel.context.item.contactslist.Contact;

import java.util.List;

/**
 * A ContactsList object stores the contacts of the device address book.
 */
public final class ContactsList extends Item {

    private List<Contact> contacts = null;

    public final List<Contact> getContacts() {
        return contacts;
    }

    public final void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public final String getContextType() {
        return ContextType.CONTACTS.getIdentifier();
    }
}

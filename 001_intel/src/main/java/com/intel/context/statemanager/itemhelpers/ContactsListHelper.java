/*
 * Converts a ContactsList item to and from JSON text of the form {"contacts":[...]}. Each contact
 * has a required name, optional address, email and phone objects that map category keys to string
 * arrays, and optional events and relationships arrays. fromJson parses the whole text into new
 * Contact objects before it replaces the item's list. toJson walks the item's contacts and builds
 * the same shape, leaving out any category whose list is null. Address keys are spelled
 * differently in the two directions, and copyMissingKey bridges that on read; every JSON error in
 * either direction is rethrown as IllegalArgumentException with the original message.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.ContactsList;
import com.intel.context.item.Item;
import com.intel.context.item.contactslist.Contact;
import com.intel.context.item.contactslist.ContactRelatedEvent;
import com.intel.context.item.contactslist.ContactRelationship;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for contact list Item
 */
public final class ContactsListHelper extends BaseHelper {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ContactsListHelper() {

    }

    /**
     * Whether the item is a state item
     *
     * @return true
     */
    public static boolean isStateItem() {

        return true;
    }

    /**
     * Whether the item is a historical item
     *
     * @return false
     */
    public static boolean isHistoricalItem() {

        return false;
    }

    /**
     * Copies the value under "from" to "to" when only "from" is present.
     */
    private static void copyMissingKey(final JSONObject json, final String from, final String to)
            throws JSONException {

        // When both keys are present the existing "to" value is kept, so
        // {"homeAdress":["a"],"homeAddress":["b"]} keeps ["b"]. With neither key nothing is added
        // and the category stays absent.
        if (!json.has(to) && json.has(from)) {
            json.put(to, json.get(from));
        }
    }

    /**
     * Replaces the item's contacts with those parsed from jsonValue. Throws
     * IllegalArgumentException for an item that is not a ContactsList, for malformed JSON, for a
     * missing "contacts" array or for a contact without "name".
     */
    public static void fromJson(final Item item, final String jsonValue) {

        if (item instanceof ContactsList) {
            ContactsList contactsList = (ContactsList) item;
            // Filled completely before it is assigned at the end, so a parse failure part way
            // through leaves the item's previous contacts untouched.
            List<Contact> contacts = new ArrayList<Contact>();
            JSONObject dataJson;
            JSONObject addressJson;
            JSONObject emailJson;
            JSONObject phoneJson;
            JSONObject contactJson;
            JSONArray contactArray;
            JSONArray eventArray;
            JSONArray relationshipArray;
            try {
                dataJson = new JSONObject(jsonValue);
                contactArray = dataJson.getJSONArray("contacts");
                // An empty "contacts" array gives an empty list, not null.
                for (int itemposition = 0; itemposition < contactArray.length(); itemposition++) {
                    // Each category starts as null and becomes a list only when its key is
                    // present. An absent key therefore gives null, while an empty JSON array gives
                    // an empty list; toJson keeps the same null-versus-empty distinction when
                    // writing.
                    List<String> homeAddress = null;
                    List<String> otherAddress = null;
                    List<String> workAddress = null;
                    List<String> personalEmail = null;
                    List<String> workEmail = null;
                    List<String> otherEmail = null;
                    List<String> homePhone = null;
                    List<String> mobilePhone = null;
                    List<String> workPhone = null;
                    List<String> otherPhone = null;
                    List<ContactRelatedEvent> events = null;
                    List<ContactRelationship> relationships = null;
                    contactJson = contactArray.getJSONObject(itemposition);
                    // name is required: getString throws for a missing key, which aborts the whole
                    // parse.
                    String name = contactJson.getString("name");
                    // The address object is optional; when it is present, each of its three
                    // categories is read on its own.
                    if (contactJson.has("address")) {
                        addressJson = contactJson.getJSONObject("address");
                        // toJson writes these keys with a single "d"; both spellings are read.
                        copyMissingKey(addressJson, "homeAdress", "homeAddress");
                        copyMissingKey(addressJson, "workAdress", "workAddress");
                        copyMissingKey(addressJson, "otherAdress", "otherAddress");
                        if (addressJson.has("homeAddress")) {
                            homeAddress = new ArrayList<String>();
                            // The array is fetched again by key on every pass. Each element must
                            // be readable as a string, or the whole parse fails.
                            for (int indexHomeAddress = 0; indexHomeAddress < addressJson
                                    .getJSONArray("homeAddress").length(); indexHomeAddress++) {
                                homeAddress.add(addressJson.getJSONArray("homeAddress")
                                        .getString(indexHomeAddress));
                            }
                        }
                        if (addressJson.has("workAddress")) {
                            workAddress = new ArrayList<String>();
                            for (int indexWorkAddress = 0; indexWorkAddress < addressJson
                                    .getJSONArray("workAddress").length(); indexWorkAddress++) {
                                workAddress.add(addressJson.getJSONArray("workAddress")
                                        .getString(indexWorkAddress));
                            }
                        }
                        if (addressJson.has("otherAddress")) {
                            otherAddress = new ArrayList<String>();
                            for (int indexOtherAddress = 0; indexOtherAddress < addressJson
                                    .getJSONArray("otherAddress").length(); indexOtherAddress++) {
                                otherAddress.add(addressJson.getJSONArray("otherAddress")
                                        .getString(indexOtherAddress));
                            }
                        }
                    }
                    // Email categories follow the same optional, per-key pattern as addresses,
                    // with no alternate spelling.
                    if (contactJson.has("email")) {
                        emailJson = contactJson.getJSONObject("email");
                        if (emailJson.has("personalEmail")) {
                            personalEmail = new ArrayList<String>();
                            for (int indexPersonalEmail = 0; indexPersonalEmail < emailJson
                                    .getJSONArray("personalEmail").length(); indexPersonalEmail++) {
                                personalEmail.add(emailJson.getJSONArray("personalEmail")
                                        .getString(indexPersonalEmail));
                            }
                        }
                        if (emailJson.has("workEmail")) {
                            workEmail = new ArrayList<String>();
                            for (int indexWorkEmail = 0; indexWorkEmail < emailJson.getJSONArray(
                                    "workEmail").length(); indexWorkEmail++) {
                                workEmail.add(emailJson.getJSONArray("workEmail").getString(
                                        indexWorkEmail));
                            }
                        }
                        if (emailJson.has("otherEmail")) {
                            otherEmail = new ArrayList<String>();
                            for (int indexOtherEmail = 0; indexOtherEmail < emailJson.getJSONArray(
                                    "otherEmail").length(); indexOtherEmail++) {
                                otherEmail.add(emailJson.getJSONArray("otherEmail").getString(
                                        indexOtherEmail));
                            }
                        }
                    }
                    // An "events" key gives a non-null list even when its array is empty.
                    if (contactJson.has("events")) {
                        events = new ArrayList<ContactRelatedEvent>();
                        eventArray = contactJson.getJSONArray("events");
                        for (int indexEvent = 0; indexEvent < eventArray.length(); indexEvent++) {
                            String contactDate = null;
                            String contactEvent = null;
                            // An event entry may lack either field, but the entry itself must be a
                            // JSON object, or getJSONObject throws.
                            if (eventArray.getJSONObject(indexEvent).has("date")) {
                                contactDate = eventArray.getJSONObject(indexEvent).getString(
                                        "date");
                            }
                            if (eventArray.getJSONObject(indexEvent).has("name")) {
                                contactEvent = eventArray.getJSONObject(indexEvent).getString(
                                        "name");
                            }
                            // An entry with neither date nor name is dropped, so [{"date":"d"},{}]
                            // gives one event. toJson applies the same rule when writing.
                            if (contactDate != null || contactEvent != null) {
                                ContactRelatedEvent event = new ContactRelatedEvent(contactDate, contactEvent);
                                events.add(event);
                            }
                        }
                    }
                    // The four phone categories are each optional and are read like the address
                    // lists.
                    if (contactJson.has("phone")) {
                        phoneJson = contactJson.getJSONObject("phone");
                        if (phoneJson.has("homePhone")) {
                            homePhone = new ArrayList<String>();
                            for (int indexHomePhone = 0; indexHomePhone < phoneJson.getJSONArray(
                                    "homePhone").length(); indexHomePhone++) {
                                homePhone.add(phoneJson.getJSONArray("homePhone").getString(
                                        indexHomePhone));
                            }
                        }
                        if (phoneJson.has("mobilePhone")) {
                            mobilePhone = new ArrayList<String>();
                            for (int indexMobilePhone = 0; indexMobilePhone < phoneJson.getJSONArray(
                                    "mobilePhone").length(); indexMobilePhone++) {
                                mobilePhone.add(phoneJson.getJSONArray("mobilePhone").getString(
                                        indexMobilePhone));
                            }
                        }
                        if (phoneJson.has("workPhone")) {
                            workPhone = new ArrayList<String>();
                            for (int indexWorkPhone = 0; indexWorkPhone < phoneJson.getJSONArray(
                                    "workPhone").length(); indexWorkPhone++) {
                                workPhone.add(phoneJson.getJSONArray("workPhone").getString(
                                        indexWorkPhone));
                            }
                        }
                        if (phoneJson.has("otherPhone")) {
                            otherPhone = new ArrayList<String>();
                            for (int indexOtherPhone = 0; indexOtherPhone < phoneJson.getJSONArray(
                                    "otherPhone").length(); indexOtherPhone++) {
                                otherPhone.add(phoneJson.getJSONArray("otherPhone").getString(
                                        indexOtherPhone));
                            }
                        }
                    }
                    // Relationships are read like events: an empty array still gives a non-null
                    // list.
                    if (contactJson.has("relationships")) {
                        relationships = new ArrayList<ContactRelationship>();
                        relationshipArray = contactJson.getJSONArray("relationships");
                        for (int indexRelationship = 0; indexRelationship < relationshipArray.length(); indexRelationship++) {
                            String contactName = null;
                            String contactRelationship = null;
                            if (relationshipArray.getJSONObject(indexRelationship).has("name")) {
                                contactName = relationshipArray.getJSONObject(indexRelationship).getString(
                                        "name");
                            }
                            if (relationshipArray.getJSONObject(indexRelationship).has(
                                    "relationship")) {
                                contactRelationship = relationshipArray.getJSONObject(indexRelationship).getString(
                                        "relationship");
                            }
                            // Entries that lack both name and relationship are skipped, matching
                            // the filter in toJson.
                            if (contactName != null || contactRelationship != null) {
                                ContactRelationship relationship = new ContactRelationship(contactName,
                                        contactRelationship);
                                relationships.add(relationship);
                            }
                        }
                    }
                    // Lists are passed in the order home, work, other addresses; personal, work,
                    // other emails; home, mobile, work, other phones; then events and
                    // relationships. Reordering them would swap categories.
                    Contact contact = new Contact(name, homeAddress, workAddress, otherAddress, personalEmail,
                            workEmail, otherEmail, homePhone, mobilePhone, workPhone, otherPhone, events, relationships);
                    contacts.add(contact);
                }

            } catch (JSONException ex) {
                // Any JSONException, including a missing required key or a value of the wrong
                // type, reaches the caller as IllegalArgumentException with the same message, so
                // callers handle one exception type.
                throw new IllegalArgumentException(ex.getMessage());
            }
            // Reached only after every contact has parsed, so the item changes all at once.
            contactsList.setContacts(contacts);
        } else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
    }

    /**
     * Serializes the item's contacts into {"contacts":[...]}. Throws IllegalArgumentException for
     * an item that is not a ContactsList, for a null contact list or for any contact with a null
     * name.
     */
    public static String toJson(final Item item) {

        if (item instanceof ContactsList) {
            JSONObject jsonObject;
            JSONObject addressObject;
            JSONObject emailObject;
            JSONObject phoneObject;
            JSONObject eventObject;
            JSONObject relationshipObject;
            JSONArray phoneArray;
            JSONArray addressArray;
            JSONArray emailArray;
            JSONArray contactArray;
            JSONArray eventArray;
            JSONArray relationshipArray;
            ContactsList contactsList = (ContactsList) item;
            jsonObject = new JSONObject();
            try {
                contactArray = new JSONArray();
                // A null list is rejected rather than written as empty; an empty list gives
                // {"contacts":[]}.
                if (contactsList.getContacts() == null) {
                    throw new IllegalArgumentException("Contact List is not initialized");
                } else {
                    for (Contact contact : contactsList.getContacts()) {
                        JSONObject contactObject = new JSONObject();
                        // A null name aborts the whole call, which keeps the output readable by
                        // fromJson, where "name" is required on every contact.
                        if (contact.getName() != null) {
                            contactObject.put("name", contact.getName());
                        }else {
                            throw new IllegalArgumentException("Contact name can not be null");
                        }
                        // addressArray also works as a flag. It is reset to null for each contact
                        // and becomes non-null once any address category is written, so the
                        // "address" object is attached only when at least one category exists.
                        addressArray = null;
                        addressObject = new JSONObject();
                        if (contact.getHomeAddresses() != null) {
                            addressArray = new JSONArray();
                            for (String homeAddress : contact.getHomeAddresses()) {
                                addressArray.put(homeAddress);
                            }
                            // An empty address list still writes an empty array, so it comes back
                            // from fromJson as an empty list rather than null.
                            addressObject.put("homeAdress", addressArray);
                        }
                        if (contact.getWorkAddresses() != null) {
                            addressArray = new JSONArray();
                            for (String workAddress : contact.getWorkAddresses()) {
                                addressArray.put(workAddress);
                            }
                            addressObject.put("workAdress", addressArray);
                        }
                        if (contact.getOtherAddresses() != null) {
                            addressArray = new JSONArray();
                            for (String otherAddress : contact.getOtherAddresses()) {
                                addressArray.put(otherAddress);
                            }
                            addressObject.put("otherAdress", addressArray);
                        }
                        if (addressArray != null) {
                            contactObject.put("address", addressObject);
                        }

                        // Uses the same null-as-flag scheme as the addresses, here deciding
                        // whether the "email" object is attached.
                        emailArray = null;
                        emailObject = new JSONObject();
                        if (contact.getPersonalEmails() != null) {
                            emailArray = new JSONArray();
                            for (String personalEmail : contact.getPersonalEmails()) {
                                emailArray.put(personalEmail);
                            }
                            emailObject.put("personalEmail", emailArray);
                        }
                        if (contact.getWorkEmails() != null) {
                            emailArray = new JSONArray();
                            for (String workEmail : contact.getWorkEmails()) {
                                emailArray.put(workEmail);
                            }
                            emailObject.put("workEmail", emailArray);
                        }
                        if (contact.getOtherEmails() != null) {
                            emailArray = new JSONArray();
                            for (String otherEmail : contact.getOtherEmails()) {
                                emailArray.put(otherEmail);
                            }
                            emailObject.put("otherEmail", emailArray);
                        }
                        if (emailArray != null) {
                            contactObject.put("email", emailObject);
                        }

                        // Uses the same null-as-flag scheme again for the "phone" object and its
                        // four categories.
                        phoneArray = null;
                        phoneObject = new JSONObject();
                        if (contact.getHomePhones() != null) {
                            phoneArray = new JSONArray();
                            for (String homePhone : contact.getHomePhones()) {
                                phoneArray.put(homePhone);
                            }
                            phoneObject.put("homePhone", phoneArray);
                        }
                        if (contact.getMobilePhones() != null) {
                            phoneArray = new JSONArray();
                            for (String mobilePhone : contact.getMobilePhones()) {
                                phoneArray.put(mobilePhone);
                            }
                            phoneObject.put("mobilePhone", phoneArray);
                        }
                        if (contact.getWorkPhones() != null) {
                            phoneArray = new JSONArray();
                            for (String workPhone : contact.getWorkPhones()) {
                                phoneArray.put(workPhone);
                            }
                            phoneObject.put("workPhone", phoneArray);
                        }
                        if (contact.getOtherPhones() != null) {
                            phoneArray = new JSONArray();
                            for (String otherPhone : contact.getOtherPhones()) {
                                phoneArray.put(otherPhone);
                            }
                            phoneObject.put("otherPhone", phoneArray);
                        }
                        if (phoneArray != null) {
                            contactObject.put("phone", phoneObject);
                        }

                        // A non-null event list is always written. Events whose name and date are
                        // both null add no element, so a list made only of such events is written
                        // as an empty array.
                        if (contact.getEvents() != null) {
                            eventArray = new JSONArray();
                            for (ContactRelatedEvent event : contact.getEvents()) {
                                eventObject = new JSONObject();
                                if (event.getName() != null) {
                                    eventObject.put("name", event.getName());
                                }
                                if (event.getDate() != null) {
                                    eventObject.put("date", event.getDate());
                                }
                                if (event.getName() != null || event.getDate() != null) {
                                    eventArray.put(eventObject);
                                }
                            }
                            contactObject.put("events", eventArray);
                        }
                        // Relationships follow the event rules: a non-null list is always written,
                        // and entries with both fields null are dropped.
                        if (contact.getRelationships() != null) {
                            relationshipArray = new JSONArray();
                            for (ContactRelationship relationship : contact.getRelationships()) {
                                relationshipObject = new JSONObject();
                                if (relationship.getName() != null) {
                                    relationshipObject.put("name", relationship.getName());
                                }
                                if (relationship.getRelationship() != null) {
                                    relationshipObject.put("relationship", relationship
                                            .getRelationship());
                                }
                                if (relationship.getName() != null || relationship.getRelationship() != null) {
                                    relationshipArray.put(relationshipObject);
                                }
                            }
                            contactObject.put("relationships", relationshipArray);
                        }
                        contactArray.put(contactObject);
                    }
                    // Reached only after every contact has been serialized; an exception thrown
                    // earlier discards the partly built object.
                    jsonObject.put("contacts", contactArray);
                }
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }

            return jsonObject.toString();
        }

        // Reached only for items that are not a ContactsList.
        throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
    }
}

/*
 * Rebuilds the device contact list from the Contacts provider and publishes it as a ContactsList
 * only when it has changed. onReceive checks the shared ContactsProvider flag and mode, queries
 * the matching data rows, and folds them into one JSONObject per contact id with addValue and
 * addLabeledEntry. Those helpers work on the currentSection, currentEvents and currentType fields,
 * which each branch sets just before calling them. toContacts then turns every JSON object into a
 * Contact, and the result is hashed and published only when the hash differs from the last
 * published one, which also clears the shared changed flag.
 */
package com.intel.context.provider.contacts.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;

import com.intel.context.item.ContactsList;
import com.intel.context.item.contactslist.Contact;
import com.intel.context.item.contactslist.ContactRelatedEvent;
import com.intel.context.item.contactslist.ContactRelationship;
import com.intel.context.provider.ContentQueryHelper;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.builtin.telephony.contacts.ContactsProvider;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver, it processes intents in the background to sync the
 * contact list data with the context manager.
 */
public class ContactsReceiver extends BroadcastReceiver {

    private static final String TAG = ContactsReceiver.class.getName();

    /**
     * Working state for one onReceive pass: the contact being filled, the section object and the
     * array the add helpers write into, and the label chosen by the current row's switch. Each
     * value is only meaningful between the branch that sets it and the helper call that follows,
     * which is why onReceive is synchronized.
     */
    private JSONObject currentContact = null;
    private JSONObject currentSection = null;
    private JSONArray currentEvents = null;
    private String currentType = null;

    /**
     * Array most recently written by addValue; every call reassigns it.
     */
    private JSONArray currentList = null;

    /**
     * A null publisher makes onReceive return before querying anything.
     */
    private IProviderPublisher publisher;

    private ContentQueryHelper contentProvider;

    /**
     * Hash of the last published state value. It starts at 0, so the first build is published
     * unless its own hash is also 0.
     */
    private int lastHash = 0;

    // Used to make the Android relation type match up the Context relation type.
    private final static HashMap<Integer, String> RELATION_LABELS = new HashMap<Integer, String>();

    /**
     * The Contacts receiver constructor
     * 
     * @param publisher
     *            Participating object from the provider, needed to publish the
     *            data built from the contact list data
     */

    public ContactsReceiver(IProviderPublisher publisher, ContentQueryHelper contentProvider) {
        // The map is static but filled in the constructor; every new receiver puts the same eight
        // pairs again, so the contents do not grow. Relation types without an entry become "other"
        // in onReceive.
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_BROTHER, "brother");
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_CHILD, "child");
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_FATHER, "father");
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_MOTHER, "mother");
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_FRIEND, "friend");
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_SISTER, "sister");
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_PARENT, "parent");
        RELATION_LABELS.put(CommonDataKinds.Relation.TYPE_SPOUSE, "spouse");

        this.publisher = publisher;
        this.contentProvider = contentProvider;
    }

    /**
     * Queries the Contacts database, retrieving the phone, email, address,
     * events and relations of the each contact in the phone. Then, it
     * jsonifies this contact list and calls the update method of the Context
     * API.
     */
    @Override
    public final synchronized void onReceive(final Context context, final Intent intent) {
        // Nothing is queried unless the contacts changed since the last publish. The flag is
        // static state shared with ContactsProvider.
        if (!ContactsProvider.contactsChanged || this.publisher == null) {
            return;
        }

        // Keyed by CONTACT_ID so that the many data rows of one contact (one per number, email or
        // address) merge into a single JSON object. The final contact order comes from this
        // HashMap's values(), not from the query's sort.
        final HashMap<Integer, JSONObject> contactMap = new HashMap<Integer, JSONObject>();
        String selection = null;
        List<String> selectionArgs = new ArrayList<String>();
        // The modes only add mimetypes: LOW selects phone rows, MEDIUM adds email rows and HIGH
        // adds postal rows, each limited to contacts with a phone number. For any other mode the
        // selection stays null and selectionArgs stays empty, so no filter string is passed.
        if (ContactsProvider.harvestingMode.equals("LOW_DETAILS")) {
            // Mimetypes to sync in each mode
            // Low details : Phones
            selection = CommonDataKinds.Phone.HAS_PHONE_NUMBER + "!=0 AND ("
                    + ContactsContract.Data.MIMETYPE + "=?)";
            selectionArgs.add(CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

        } else if (ContactsProvider.harvestingMode.equals("MEDIUM_DETAILS")) {
            // Medium details : Phones, Emails
            selection = CommonDataKinds.Phone.HAS_PHONE_NUMBER + "!=0 AND ("
                    + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE
                    + "=?)";
            selectionArgs.add(CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            selectionArgs.add(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        } else if (ContactsProvider.harvestingMode.equals("HIGH_DETAILS")) {
            // High details : Phones, Emails, Addresses
            selection = CommonDataKinds.Phone.HAS_PHONE_NUMBER + "!=0 AND ("
                    + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE
                    + "=? OR " + ContactsContract.Data.MIMETYPE + "=?)";
            selectionArgs.add(CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            selectionArgs.add(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            selectionArgs.add(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        }

        // Rows come back sorted by contact id ascending, so all rows of one contact are adjacent.
        final Cursor cursor = contentProvider.query(ContactsContract.Data.CONTENT_URI, null, selection,
                selectionArgs.toArray(new String[selectionArgs.size()]),
                ContactsContract.Data.CONTACT_ID + " ASC ");

        while (cursor.moveToNext()) {
            // Reset for each row; addValue assigns it again before using it.
            currentList = null; // Used to store the list of addresses, phones
            // and emails
            try {
                // Looks up the object built from earlier rows with the same id. Only the first row
                // of a contact creates it and sets the display name, so later rows only add to its
                // sections.
                currentContact = contactMap.get(cursor.getInt(cursor
                        .getColumnIndex(CommonDataKinds.Phone.CONTACT_ID)));
                if (currentContact == null) {
                    currentContact = new JSONObject();
                    currentContact
                            .put("name", cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
                    // If the display name is null, put removes the "name" key, and toContacts
                    // later passes a null name.
                    contactMap.put(cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)),
                            currentContact);
                }
                // Phone row: the existing "phone" section is reused so numbers from earlier rows
                // stay, and addValue appends this one under its type key.
                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

                    if (!currentContact.has("phone")) {
                        currentSection = new JSONObject();
                    } else {
                        currentSection = currentContact.getJSONObject("phone");
                    }
                    // Home, mobile and work get their own key; custom, other and any unlisted type
                    // share "otherPhone". With two mobile rows A and B the section ends as
                    // {"mobilePhone":["A","B"]}.
                    switch (cursor.getInt(cursor
                            .getColumnIndex(CommonDataKinds.Phone.TYPE))) {
                    case CommonDataKinds.Phone.TYPE_HOME:
                        currentType = "homePhone";
                        break;
                    case CommonDataKinds.Phone.TYPE_MOBILE:
                        currentType = "mobilePhone";
                        break;
                    case CommonDataKinds.Phone.TYPE_WORK:
                        currentType = "workPhone";
                        break;
                    case CommonDataKinds.Phone.TYPE_CUSTOM:
                    case CommonDataKinds.Phone.TYPE_OTHER:
                    default:
                        currentType = "otherPhone";
                        break;
                    }
                    // Putting the section back is what attaches a newly created section; for an
                    // existing one it stores the same object again.
                    currentContact.put(
                            "phone",
                            addValue(
                                    currentType,
                                    cursor.getString(cursor
                                            .getColumnIndex(CommonDataKinds.Phone.NUMBER))));
                } else if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {

                    // Same pattern as phones on the "email" section; only home and work have their
                    // own keys, and home is stored as "personalEmail".
                    if (!currentContact.has("email")) {
                        currentSection = new JSONObject();
                    } else {
                        currentSection = currentContact.getJSONObject("email");
                    }
                    switch (cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Email.TYPE))) {
                    case CommonDataKinds.Email.TYPE_HOME:
                        currentType = "personalEmail";
                        break;
                    case CommonDataKinds.Email.TYPE_WORK:
                        currentType = "workEmail";
                        break;
                    default:
                        currentType = "otherEmail";
                        break;
                    }
                    currentContact.put(
                            "email",
                            addValue(
                                    currentType,
                                    cursor.getString(cursor
                                            .getColumnIndex(CommonDataKinds.Email.DATA))));
                } else if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {

                    // Each postal row adds the provider's formatted address string under home,
                    // work or other.
                    if (!currentContact.has("address")) {
                        currentSection = new JSONObject();
                    } else {
                        currentSection = currentContact.getJSONObject("address");
                    }
                    switch (cursor.getInt(cursor.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE))) {
                    case CommonDataKinds.StructuredPostal.TYPE_HOME:
                        currentType = "homeAddress";
                        break;
                    case CommonDataKinds.StructuredPostal.TYPE_WORK:
                        currentType = "workAddress";
                        break;
                    default:
                        currentType = "otherAddress";
                        break;
                    }
                    currentContact.put("address", addValue(currentType, cursor.getString(cursor
                            .getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))));
                } else if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals(CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {

                    // None of the three modes selects event or relation mimetypes; these branches
                    // handle such rows whenever the query returns them.
                    if (!currentContact.has("events")) {
                        currentEvents = new JSONArray();
                    } else {
                        currentEvents = currentContact.getJSONArray("events");
                    }
                    switch (cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Event.TYPE))) {
                    case CommonDataKinds.Event.TYPE_BIRTHDAY:
                        currentType = "birthdayEvent";
                        break;
                    case CommonDataKinds.Event.TYPE_CUSTOM:
                        // A custom event uses its own label as its name. If that label is null,
                        // put leaves the entry without a "name" key, and toContacts then builds
                        // the event with a null name.
                        currentType = cursor.getString(cursor
                                .getColumnIndex(CommonDataKinds.Event.LABEL));
                        break;
                    case CommonDataKinds.Event.TYPE_ANNIVERSARY:
                        currentType = "aniversaryEvent";
                        break;
                    default:
                        currentType = "otherEvent";
                        break;
                    }
                    // An event entry keeps the label under "name" and the start date under "date",
                    // e.g. {"name":"birthdayEvent","date":<start date>}.
                    currentContact.put(
                            "events",
                            addLabeledEntry(
                                    currentType,
                                    cursor.getString(cursor
                                            .getColumnIndex(CommonDataKinds.Event.START_DATE)),
                                    "date"));
                } else if (cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals(CommonDataKinds.Relation.CONTENT_ITEM_TYPE)) {
                    // Relations reuse the currentEvents field as their working array, under the
                    // separate "relationships" key.
                    if (!currentContact.has("relationships")) {
                        currentEvents = new JSONArray();
                    } else {
                        currentEvents = currentContact.getJSONArray("relationships");
                    }
                    // Any relation type not in RELATION_LABELS gives null from the map and falls
                    // back to "other".
                    currentType = RELATION_LABELS.get(cursor.getInt(cursor
                            .getColumnIndex(CommonDataKinds.Relation.TYPE)));
                    if (currentType == null) {
                        currentType = "other";
                    }

                    // Here the person named in the row goes under "name" and the mapped type under
                    // "relationship", the reverse of the event layout.
                    currentContact.put("relationships", addLabeledEntry(currentType, cursor
                            .getString(cursor.getColumnIndex(CommonDataKinds.Relation.NAME)),
                            "relationship"));
                }
                // The contact is already in the map from its first row, so this put stores the
                // same object again.
                contactMap.put(
                        cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)),
                        currentContact);
            } catch (JSONException e) {
                // A JSONException only logs and skips the rest of this row; anything already added
                // to the contact stays.
                Log.e(ContactsReceiver.TAG, e.getMessage());
            }
        }
        cursor.close();

        // # Publish the Contacts list

        final List<Contact> contacts = toContacts(contactMap.values());

        final ContactsList contactsList = new ContactsList();
        contactsList.setContacts(contacts);

        // The check compares a hash of the state value rather than the objects, so an unchanged
        // contact list is not sent again.
        final int hashCode = ItemHelper.getStateValue(contactsList).hashCode();

        // When the hash matches, contactsChanged stays true, so the next broadcast queries and
        // compares again.
        if (lastHash != hashCode) {

            this.publisher.updateState(contactsList);
            ContactsProvider.contactsChanged = false;
            lastHash = hashCode;
        }
    }

    /**
     * Sets the data that will be subsequently be used for create the JSONObject
     * that contains it.
     * 
     * @param key
     *            name of the field/property that will hold the data
     * @param value
     *            data that will be jsonified
     * @return JSONObject of the current section containing the processed data
     * @throws JSONException
     */
    private JSONObject addValue(final String key, final Object value) throws JSONException {
        // Writes into currentSection, which the caller must set first. An existing array under key
        // is appended to in place; otherwise a one-element array is made. For example, key
        // "workEmail" with X on an empty section gives {"workEmail":[X]}, and a second call with Y
        // gives {"workEmail":[X,Y]}.
        if (currentSection.has(key)) {
            currentList = currentSection.getJSONArray(key);
            currentList.put(value);
        } else {
            currentList = new JSONArray().put(value);
        }
        currentSection.put(key, currentList);
        return currentSection;
    }

    /**
     * Returns a JSONArray containing every collected entry given a value and
     * its labeling.
     * 
     * @param label
     *            Label of the entry. Example: "birthdayEvent".
     * @param value
     *            Data value, this is linked to the label
     * @param labelName
     *            Name of the label
     * @return JSONArray containing every added entry
     * @throws JSONException
     */
    private JSONArray addLabeledEntry(final String label, final Object value,
            final String labelName) throws JSONException {
        // Builds one entry and appends it to currentEvents, which the caller has set to the
        // contact's existing array or a new one. labelName picks the layout: for "relationship"
        // (case ignored) the value is the name and the label is the relationship; otherwise the
        // label is the name and the value sits under labelName.
        final JSONObject labelEntry = new JSONObject();
        if (labelName.equalsIgnoreCase("relationship")) {
            labelEntry.put("name", value);
            labelEntry.put(labelName, label);
        } else {
            labelEntry.put("name", label);
            labelEntry.put(labelName, value);
        }
        currentEvents.put(labelEntry);
        return currentEvents;
    }

    /**
     * 
     * @return List of Contact objects
     */
    private static List<Contact> toContacts(final Collection<JSONObject> contactMap) {

        // Reverses the layout built in onReceive: each section key is read back into its own list,
        // and a missing section or key leaves that list empty. One JSONException ends the whole
        // loop, so only the contacts converted before it are returned.
        final List<Contact> contacts = new ArrayList<Contact>();
        JSONArray auxArray;

        try {
            for (final JSONObject jsonContact : contactMap) {

                // Gives null when the contact has no "name" key.
                final String name = jsonContact.optString("name", null);

                final List<String> homeAddress = new ArrayList<String>();
                final List<String> workAddress = new ArrayList<String>();
                final List<String> otherAddress = new ArrayList<String>();
                // Addresses are read in the order their rows were added, since addValue appends to
                // the end of each array.
                if (jsonContact.has("address")) {
                    final JSONObject addresses = jsonContact.getJSONObject("address");
                    if (addresses.has("homeAddress")) {
                        for (int h = 0; h < addresses.getJSONArray("homeAddress").length(); h++) {
                            homeAddress.add(addresses.getJSONArray("homeAddress").getString(h));
                        }
                    }
                    if (addresses.has("workAddress")) {
                        for (int h = 0; h < addresses.getJSONArray("workAddress").length(); h++) {
                            workAddress.add(addresses.getJSONArray("workAddress").getString(h));
                        }
                    }
                    if (addresses.has("otherAddress")) {
                        for (int h = 0; h < addresses.getJSONArray("otherAddress").length(); h++) {
                            otherAddress.add(addresses.getJSONArray("otherAddress").getString(h));
                        }
                    }
                }

                final List<String> personalEmail = new ArrayList<String>();
                final List<String> workEmail = new ArrayList<String>();
                final List<String> otherEmail = new ArrayList<String>();

                if (jsonContact.has("email")) {
                    final JSONObject email = jsonContact.getJSONObject("email");
                    if (email.has("personalEmail")) {
                        for (int h = 0; h < email.getJSONArray("personalEmail").length(); h++) {
                            personalEmail.add(email.getJSONArray("personalEmail").getString(h));
                        }
                    }
                    if (email.has("workEmail")) {
                        for (int h = 0; h < email.getJSONArray("workEmail").length(); h++) {
                            workEmail.add(email.getJSONArray("workEmail").getString(h));
                        }
                    }
                    if (email.has("otherEmail")) {
                        for (int h = 0; h < email.getJSONArray("otherEmail").length(); h++) {
                            otherEmail.add(email.getJSONArray("otherEmail").getString(h));
                        }
                    }
                }

                final List<ContactRelatedEvent> events = new ArrayList<ContactRelatedEvent>();

                if (jsonContact.has("events")) {
                    auxArray = jsonContact.getJSONArray("events");
                    for (int h = 0; h < auxArray.length(); h++) {
                        // Each field is read only if present, so an entry missing its name or date
                        // becomes an event with null there.
                        String date = null, eventName = null;
                        if (auxArray.getJSONObject(h).has("date")) {
                            date = auxArray.getJSONObject(h).getString("date");
                        }
                        if (auxArray.getJSONObject(h).has("name")) {
                            eventName = auxArray.getJSONObject(h).getString("name");
                        }
                        events.add(new ContactRelatedEvent(date, eventName));
                    }
                }

                final List<String> homePhone = new ArrayList<String>();
                final List<String> mobilePhone = new ArrayList<String>();
                final List<String> workPhone = new ArrayList<String>();
                final List<String> otherPhone = new ArrayList<String>();

                // Each of the four phone keys is copied into its own list; values under any other
                // key in the section are not read.
                if (jsonContact.has("phone")) {
                    final JSONObject phone = jsonContact.getJSONObject("phone");
                    if (phone.has("homePhone")) {
                        for (int h = 0; h < phone.getJSONArray("homePhone").length(); h++) {
                            homePhone.add(phone.getJSONArray("homePhone").getString(h));
                        }
                    }
                    if (phone.has("mobilePhone")) {
                        for (int h = 0; h < phone.getJSONArray("mobilePhone").length(); h++) {
                            mobilePhone.add(phone.getJSONArray("mobilePhone").getString(h));
                        }
                    }
                    if (phone.has("workPhone")) {
                        for (int h = 0; h < phone.getJSONArray("workPhone").length(); h++) {
                            workPhone.add(phone.getJSONArray("workPhone").getString(h));
                        }
                    }
                    if (phone.has("otherPhone")) {
                        for (int h = 0; h < phone.getJSONArray("otherPhone").length(); h++) {
                            otherPhone.add(phone.getJSONArray("otherPhone").getString(h));
                        }
                    }
                }

                final List<ContactRelationship> relationships = new ArrayList<ContactRelationship>();

                if (jsonContact.has("relationships")) {
                    auxArray = jsonContact.getJSONArray("relationships");
                    for (int h = 0; h < auxArray.length(); h++) {
                        // Relationship entries are read the same way, with null for a missing name
                        // or relationship.
                        String relName = null, relationship = null;
                        if (auxArray.getJSONObject(h).has("name")) {
                            relName = auxArray.getJSONObject(h).getString("name");
                        }
                        if (auxArray.getJSONObject(h).has("relationship")) {
                            relationship = auxArray.getJSONObject(h).getString("relationship");
                        }
                        relationships.add(new ContactRelationship(relName, relationship));
                    }
                }

                // Argument order: the three address lists, the three email lists, the four phone
                // lists, then events and relationships.
                contacts.add(new Contact(name, homeAddress, workAddress, otherAddress, personalEmail,
                        workEmail, otherEmail, homePhone, mobilePhone, workPhone, otherPhone,
                        events, relationships));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return contacts;
    }
}

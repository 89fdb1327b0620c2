package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Information about a contact.
 *
 */
public class ContactInfo {
    /**
     * JSON keys come from these annotations, so renaming a field keeps the wire format, while
     * changing the quoted string does not.
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;
    @SerializedName("name")
    private String mName;

    /**
     * Contact information constructor.
     *
     * @param phoneNumber Mandatory phone number associated with the contact
     */
    public ContactInfo(String phoneNumber) {
        // Goes through the setter so a null phone number is rejected at construction too.
        setPhoneNumber(phoneNumber);
    }

    /**
     * Set contact phone number.
     *
     * @param phoneNumber Mandatory phone number associated with the contact
     */
    public final void setPhoneNumber(String phoneNumber) {
        if (null == phoneNumber) {
            throw new IllegalArgumentException(
                    "Message.contactInfo 'phoneNumber' parameter can not be null");
        }
        mPhoneNumber = phoneNumber;
    }

    /**
     * Get contact phone number.
     *
     * @return Phone number associated with the contact
     */
    public final String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Get contact name.
     *
     * @return Name of the contact
     */
    public final String getName() {
        // Name is optional: an absent name throws here instead of returning null, and
        // setName(null) makes it absent again.
        if (null == mName) {
            throw new NoSuchElementException("Message.contactInfo 'name'  Unavailable");
        }
        return mName;
    }

    /**
     * Set contact name.
     *
     * @param name the name of the contact
     */
    public final void setName(String name) {
        mName = name;
    }
}

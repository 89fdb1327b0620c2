package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.call.ContactInfo;
import com.intel.context.item.call.NotificationType;

import java.util.NoSuchElementException;

/**
 * This class defines the context item for Call.
 */
public final class Call extends Item {

    /**
     * The caller and contactInfo stay null until set. The missed count is boxed so it can be
     * absent.
     */
    @SerializedName("caller")
    private String mCaller;

    @SerializedName("notificationType")
    private NotificationType mNotificationType;

    @SerializedName("contactInfo")
    private ContactInfo mContactInfo;

    @SerializedName("ringQuantity")
    private Integer mRingQuantity;

    @SerializedName("missedQuantity")
    private Integer mMissedQuantity;

    /**
     * Constructor
     * 
     * @param ringQuantity
     *            integer (Mandatory param)
     * @param notificationType
     *            {@link com.intel.context.item.call.NotificationType} (Mandatory param)
     */
    public Call(int ringQuantity, NotificationType notificationType) {
        setRingQuantity(ringQuantity);
        setNotificationType(notificationType);
    }

    /**
     * Get the caller telephony number
     * 
     * @return String (format: +00000000000000)
     */
    public String getCaller() {
        return this.mCaller;
    }

    /**
     * Set the caller telephony number
     * 
     * @param caller
     *            String (format: +00000000000000)
     */
    public void setCaller(String caller) {
        // Stored as given: the documented format is not checked and null is accepted.
        this.mCaller = caller;
    }

    /**
     * Set the
     * {@link com.intel.context.item.call.NotificationType NotificationType} of the call
     * 
     * @param notificationType
     *            {@link com.intel.context.item.call.NotificationType}
     *            <ul>
     *            <li>if notificationType is null then throws {@link IllegalArgumentException}
     *            </ul>
     */
    public void setNotificationType(NotificationType notificationType) {

        if (notificationType == null) {
            throw new IllegalArgumentException(
                    "Call 'notificationType' parameter can not be null");
        }
        this.mNotificationType = notificationType;
    }

    /**
     * Get the current
     * {@link com.intel.context.item.call.NotificationType NotificationType} of the call
     * 
     * @return NotificationType
     */
    public NotificationType getNotificationType() {
        return this.mNotificationType;
    }

    /**
     * Get the contact name associated with the caller IFF the caller is from the current user's
     * address book.
     * 
     * @throws NoSuchElementException
     *             if there is no contact info
     * @return String
     */
    public String getContactName() {

        // Only a missing ContactInfo wrapper throws. After setContactName, even with null, this
        // returns the stored name, which may be null.
        if (mContactInfo == null) {
            throw new NoSuchElementException("contactInfo Unavailable");
        }

        return this.mContactInfo.getName();
    }

    /**
     * Set the contact name associated with the caller IFF the caller is from the current user's
     * address book.
     * 
     * @param contactName
     *            String
     */
    public void setContactName(String contactName) {
        // Each call replaces the wrapper with a new ContactInfo.
        this.mContactInfo = new ContactInfo(contactName);
    }

    /**
     * Get the ring quantity
     * 
     * @throws NoSuchElementException
     *             if ring quantity is not available
     * @return the number of times the phone has rung from the beginning of the incoming call
     */
    public int getRingQuantity() {
        // The constructor always stores a ring count, so this throws only for objects not built
        // through it.
        if (mRingQuantity == null) {
            throw new NoSuchElementException("ringQuantity Unavailable");
        }
        return this.mRingQuantity;
    }

    /**
     * Set the ring quantity
     * 
     * @param ringQuantity
     *            the number of times the phone has rung from the beginning of the incoming call
     */
    public void setRingQuantity(int ringQuantity) {
        this.mRingQuantity = ringQuantity;
    }

    /**
     * Get the number of missed calls quantity
     * 
     * @throws NoSuchElementException
     *             if missed quantity is not available
     * @return integer
     */
    public int getMissedQuantity() {

        // The missed count is optional: it stays null until setMissedQuantity is called, and no
        // setter clears it.
        if (mMissedQuantity == null) {
            throw new NoSuchElementException("missedQuantity Unavailable");
        }

        return this.mMissedQuantity;
    }

    /**
     * Set the number of missed calls quantity
     * 
     * @param missedQuantity
     *            integer
     */
    public void setMissedQuantity(int missedQuantity) {
        this.mMissedQuantity = missedQuantity;
    }

    @Override
    public String getContextType() {
        return ContextType.CALL.getIdentifier();
    }

}

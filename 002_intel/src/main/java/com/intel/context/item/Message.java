package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.message.ContactInfo;
import com.intel.context.item.message.LastMessages;

/**
 * This class represents the message type and contains the fields to provide
 * contextual information about the terminal messages.
 * 
 */
public final class Message extends Item {

	/**
	 * This field contains the information sets of the related contact.
	 */
	@SerializedName(value = "contactInfo")
	private ContactInfo mContactInfo;

	/**
	 * This field contains the details of sent messages related of a single contact.
	 */
	@SerializedName(value = "sentMessages")
	private LastMessages mSentMessages;

	/**
     * This field contains the details of read messages related of a single contact.
     */
	@SerializedName(value = "readMessages")
	private LastMessages mReadMessages; 

	/**
     * This field contains the details of unread messages related of a single contact.
     */
	@SerializedName(value = "unreadMessages")
	private LastMessages mUnreadMessages; 

	  /**
     * Public constructor of message type. None of the parameters can be null.
     *
     * @param contactInfo Contact information.
     * @param sentMessages Data of sent messages.
     * @param readMessages Data of read messages.
     * @param unreadMessages Data of unread messages.
     */
	public Message(ContactInfo contactInfo, LastMessages sentMessages,
			LastMessages readMessages, LastMessages unreadMessages) {
		// The constructor goes through the setters, so it enforces the same non-null rule. The
		// first null argument, checked in this order, decides which exception message is thrown.
		setContactInfo(contactInfo);
		setSentMessages(sentMessages);
		setReadMessages(readMessages);
		setUnreadMessages(unreadMessages);
	}

	/**
     * This method establishes the contact info.
     *
     * @param contactInfo Data of contact info.
     */
    public final void setContactInfo(ContactInfo contactInfo) {
        // Null is rejected here because the contact accessors below dereference this field without
        // checking it.
        if (contactInfo == null) {
            throw new IllegalArgumentException(
                    "Message 'contactInfo' parameter can not be null");
        }
        // The object is kept by reference, so setPhoneNumber and setContactName change the same
        // instance the caller passed in.
        this.mContactInfo = contactInfo;
    }

    /**
     * This method establishes the last messages sent.
     *
     * @param sentMessages Data of sent messages.
     */
    public final void setSentMessages(LastMessages sentMessages) {
        if (sentMessages == null) {
            throw new IllegalArgumentException(
                    "Message 'sentMessages' parameter can not be null");
        }
        this.mSentMessages = sentMessages;
    }

    /**
     * This method establishes the last messages read.
     *
     * @param readMessages Data of read messages.
     */
    public final void setReadMessages(LastMessages readMessages) {
        if (readMessages == null) {
            throw new IllegalArgumentException(
                    "Message 'readMessages' parameter can not be null");
        }
        this.mReadMessages = readMessages;
    }

    /**
     * This method establishes the last messages unread.
     *
     * @param unreadMessages Data of unread messages.
     */
    public final void setUnreadMessages(LastMessages unreadMessages) {
        if (unreadMessages == null) {
            throw new IllegalArgumentException(
                    "Message 'unreadMessages' parameter can not be null");
        }
        this.mUnreadMessages = unreadMessages;
    }

	/**
	 * This method returns the object containing the information unread messages
	 * 
	 * @return The unread messages information.
	 */
	public final LastMessages getUnreadMessages() {
		return mUnreadMessages;
	}

	/**
	 * This method returns the object containing the information send messages
	 * 
	 * @return The sent messages information.
	 */
	public final LastMessages getSentMessages() {
		return mSentMessages;
	}
	
	/**
	 * This method returns the object containing the information read messages
	 * 
	 * @return The read messages information.
	 */
	public final LastMessages getReadMessages() {
		return mReadMessages;
	}

	/**
	 * This method returns the phone number of the contact.
	 * 
	 * @return A string containing the phone number of the contact.
	 */
	public final String getPhoneNumber() {
		// Because the setters reject null, the contact and message accessors can dereference their
		// fields without checks.
		return mContactInfo.getPhoneNumber();
	}

	/**
	 * This method establishes the phone number of the contact.
	 * 
	 * @param phoneNumber The phone number of the contact.
	 */
	public final void setPhoneNumber(String phoneNumber) {
		// This writes into the stored contact object rather than replacing it, so every holder of
		// that object sees the new number.
		mContactInfo.setPhoneNumber(phoneNumber);
	}

	/**
	 * This method returns the name of the contact.
	 * 
	 * @return A string containing the contact name.
	 */
	public final String getContactName() {
		return mContactInfo.getName();
	}

	/**
	 * This method establishes the name of the contact.
	 * 
	 * @param contactName
	 *            The name of the contact to set.
	 */
	public final void setContactName(String contactName) {
		mContactInfo.setName(contactName);
	}

	/**
	 * This method returns the total messages unread with the contact.
	 * 
	 * @return The total messages unread.
	 */
	public final int getTotalMessagesUnread() {
		// Each total is the quantity of the matching LastMessages object, read at call time rather
		// than stored here.
		return mUnreadMessages.getQuantity();
	}

	/**
	 * This method establishes the total messages unread with the contact.
	 * 
	 * @param totalMessagesUnread
	 *            The total messages unread to set.
	 */
	public final void setTotalMessagesUnread(int totalMessagesUnread) {
		// If one LastMessages instance was passed for more than one category, their counts are
		// linked, and setting this total also changes the other category's total.
		mUnreadMessages.setQuantity(totalMessagesUnread);
	}

	/**
	 * This method returns the total messages sent with the contact .
	 * 
	 * @return The total messages sent.
	 */
	public final int getTotalMessagesSent() {
		return mSentMessages.getQuantity();
	}

	/**
	 * This method establishes the total messages sent with the contact .
	 * 
	 * @param totalMessagesSent
	 *            The total messages sent to set.
	 */
	public final void setTotalMessagesSent(int totalMessagesSent) {
		 mSentMessages.setQuantity(totalMessagesSent);
	}

	/**
	 * This method returns the total messages read with the contact .
	 * 
	 * @return The total messages read.
	 */
	public final int getTotalMessagesRead() {
		return mReadMessages.getQuantity();
	}

	/**
	 * This method establishes the total messages read with the contact .
	 * 
	 * @param totalMessagesRead
	 *            The total messages read to set.
	 */
	public final void setTotalMessagesRead(int totalMessagesRead) {
		 mReadMessages.setQuantity(totalMessagesRead);
	}

	/**
	 * {@inheritDoc} override
	 */
	@Override
	public final String getContextType() {
		// All messages report the same context type, regardless of contact.
		return ContextType.MESSAGE.getIdentifier();
	}
}

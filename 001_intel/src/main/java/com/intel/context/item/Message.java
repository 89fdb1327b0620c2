package com.intel.context.item;

import com.intel.context.item.message.MessageInfo;

import java.util.ArrayList;

/**
 * Class that represents messages in the inbox and sent messages.
 */
public final class Message extends Item {
	private String phoneNumber = null;
	private String contactName = null;
	/**
	 * Each total starts at -1 and is set apart from its list. Nothing here keeps a total equal to
	 * its list's size, and a total may be set while its list is still null.
	 */
	private int totalMessagesUnread = -1;
	/**
	 * The lists start null, not empty, so callers must check for null before iterating.
	 */
	private ArrayList<MessageInfo> unreadMessages = null;
	private int totalMessagesSent = -1;
	private ArrayList<MessageInfo> sentMessages = null;
	private int totalMessagesRead = -1;
	private ArrayList<MessageInfo> readMessages = null;
	/**
	 * Gets the phone number.
	 * @return the phone number
	 */
	public final String getPhoneNumber() {
		return phoneNumber;
	}
	/**
	 * Sets the phone number.
	 * @param phoneNum the phone number
	 */
	public final void setPhoneNumber(String phoneNum) {
		// Any string or null is stored. Nothing ties the number to the contact name.
		this.phoneNumber = phoneNum;
	}
	/**
	 * Gets the contact name.
	 * @return the contact name
	 */
	public final String getContactName() {
		return contactName;
	}
	/**
	 * Sets the contact name.
	 * @param contactName contact name
	 */
	public final void setContactName(String contactName) {
		this.contactName = contactName;
	}
	/**
	 * Gets the unread messages.
	 * @return array of unread messages
	 */
	public final ArrayList<MessageInfo> getUnreadMessages() {
		// The stored list itself is returned, so changes the caller makes to it alter this item.
		return unreadMessages;
	}
	/**
	 * Sets the unread messages.
	 * @param unreadMessages array of unread messages
	 */
	public final void setUnreadMessages(ArrayList<MessageInfo> unreadMessages) {
		// The caller's list is kept without a copy, so later changes to it show here. Null is
		// accepted.
		this.unreadMessages = unreadMessages;
	}
	/**
	 * Gets the messages sent
	 * @return array of messages sent
	 */
	public final ArrayList<MessageInfo> getSentMessages() {
		return sentMessages;
	}
	/**
	 * Sets the messages sent
	 * @param sentMessages array of messages sent
	 */
	public final void setSentMessages(ArrayList<MessageInfo> sentMessages) {
		this.sentMessages = sentMessages;
	}
	/**
	 * Gets the read messages.
	 * @return array of read messages
	 */
	public final ArrayList<MessageInfo> getReadMessages() {
		return readMessages;
	}
	/**
	 * Sets the read messages.
	 * @param readMessages array of read messages
	 */
	public final void setReadMessages(ArrayList<MessageInfo> readMessages) {
		this.readMessages = readMessages;
	}
	/**
	 * Gets the total number of unread messages.
	 * @return the totalMessagesUnread
	 */
	public final int getTotalMessagesUnread() {
		return totalMessagesUnread;
	}
	/**
	 * Sets the total number of unread messages.
	 * @param totalMessagesUnread the totalMessagesUnread
	 */
	public final void setTotalMessagesUnread(int totalMessagesUnread) {
		this.totalMessagesUnread = totalMessagesUnread;
	}
	/** 
	 * Gets the total number of sent messages.
	 * @return the totalMessagesSent
	 */
	public final int getTotalMessagesSent() {
		return totalMessagesSent;
	}
	/**
	 * Sets the total number of sent messages.
	 * @param totalMessagesSent the totalMessagesSent
	 */
	public final void setTotalMessagesSent(int totalMessagesSent) {
		this.totalMessagesSent = totalMessagesSent;
	}
	/**
	 * Gets the total number of read messages.
	 * @return the totalMessagesRead
	 */
	public final int getTotalMessagesRead() {
		return totalMessagesRead;
	}
	/**
	 * Sets the total number of read messages.
	 * @param totalMessagesRead the totalMessagesRead
	 */
	public final void setTotalMessagesRead(int totalMessagesRead) {
		this.totalMessagesRead = totalMessagesRead;
	}
	@Override
	public final String getContextType() {
		// The type identifier comes from ContextType.MESSAGE.
		return ContextType.MESSAGE.getIdentifier();
	}
}

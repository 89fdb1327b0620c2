package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

/**
 * Information about a message.
 *
 */
public class MessageInfo {
    /**
     * Both fields are required. The setters are the only place nulls are rejected, and the getters
     * return whatever is stored.
     */
    @SerializedName("message")
    private String mMessage;
    @SerializedName("date")
    private String mDate;

    /**
     * Message information constructor.
     *
     * @param message Mandatory text of the message
     * @param date Mandatory date information associated with the message
     */
    public MessageInfo(String message, String date) {
        // The order only decides which error is seen: a null message throws before the date is
        // checked.
        setMessage(message);
        setDate(date);
    }

    /**
     * Get text of the message.
     *
     * @return Text of the message
     */
    public final String getMessage() {
        return mMessage;
    }

    /**
     * Set text of the message.
     *
     * @param message Text of the message
     */
    public final void setMessage(String message) {
        if (null == message) {
            throw new IllegalArgumentException("Message 'message' parameter can not be null");
        }
        mMessage = message;
    }

    /**
     * Get date information associated with the message.
     *
     * @return Date information associated with the message
     */
    public final String getDate() {
        return mDate;
    }

    /**
     * Set date information associated with the message.
     *
     * @param date Date information associated with the message
     */
    public final void setDate(String date) {
        if (null == date) {
            throw new IllegalArgumentException("Message 'date' parameter can not be null");
        }
        mDate = date;
    }
}

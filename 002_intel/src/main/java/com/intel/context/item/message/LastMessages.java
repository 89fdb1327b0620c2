package com.intel.context.item.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * List of the most last MessageInfo.
 *
 */
public class LastMessages {
    @SerializedName("quantity")
    private Integer mQuantity;
    @SerializedName("lastMessages")
    private List<MessageInfo> mLastMessages;

    /**
     * LastMessages constructor.
     *
     * @param quantity Mandatory number of last Messages
     */
    public LastMessages(int quantity) {
        setQuantity(quantity);
    }

    /**
     * Set number of last Messages.
     *
     * @param quantity Number of the most last Messages required
     */
    public final void setQuantity(int quantity) {
        mQuantity = quantity;
    }

    /**
     * Get number of last Messages.
     *
     * @return Number of the most last Messages required
     */
    public final int getQuantity() {
        return mQuantity;
    }

    /**
     * set list of the most last MessageInfo.
     *
     * @param messages List of the most last Messages
     */
    public final void setLastMessages(List<MessageInfo> messages) {
        // Stores the caller's list as is, without a copy. Passing null makes getLastMessages throw
        // again.
        mLastMessages = messages;
    }

    /**
     * Get list of the most last MessageInfo.
     *
     * @return List of the most last Messages
     */
    public final List<MessageInfo> getLastMessages() {
        // An unset list is reported as unavailable rather than returned as null. An empty list is
        // returned normally.
        if (null == mLastMessages) {
            throw new NoSuchElementException("lastMessages Unavailable");
        }
        return mLastMessages;
    }
}

/*
 * Converts a Message item to and from a JSON string made of a "contactInfo" object and three
 * summary objects for sent, read and unread messages. toJson first checks the mandatory fields,
 * then builds each summary through toMessageSummaryJson, or as a bare count when the item holds no
 * message list. fromJson reads the same four objects back and rebuilds each list through
 * parseLastMessages. Both public methods accept only Message items and rethrow any JSONException
 * as IllegalArgumentException, so callers deal with one exception type.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.Message;
import com.intel.context.item.message.LastMessages;
import com.intel.context.item.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only helper: the private constructor blocks instances, and the two flags report Message
 * as a state item, not a historical one.
 */
public class MessageHelper extends BaseHelper
{
    private MessageHelper()
    {

    }

    public static boolean isStateItem()
    {
        return true;
    }

    public static boolean isHistoricalItem()
    {
        return false;
    }

    /**
     * Produces "contactInfo" with "phoneNumber" and, when the contact name is not null, "name",
     * plus "sentMessages", "readMessages" and "unreadMessages", each holding a "quantity" and
     * possibly a "lastMessages" array.
     */
    public static String toJson(Item item)
    {
        if (item instanceof Message)
        {
            Message message = (Message) item;

            // main json object
            JSONObject json = new JSONObject();

            // messages objects
            JSONObject contactInfo = new JSONObject();
            JSONObject sent;
            JSONObject read;
            JSONObject unread;
            try
            {
                // Phone number and the three totals are required, and a negative total counts as
                // never set, so a bad item is rejected before any output is built.
                if (message.getPhoneNumber() == null)
                    throw new IllegalArgumentException("Phone number can not be null");
                contactInfo.put("phoneNumber", message.getPhoneNumber());

                if (message.getTotalMessagesSent() < 0)
                    throw new IllegalArgumentException("Total messages sent is not initialized");
                if (message.getTotalMessagesRead() < 0)
                    throw new IllegalArgumentException("Total messages read is not initialized");
                if (message.getTotalMessagesUnread() < 0)
                    throw new IllegalArgumentException("Total messages unread is not initialized");

                if (message.getContactName() != null)
                    contactInfo.put("name", message.getContactName());
                // Without a message list the summary carries only the count. For example, a sent
                // total of 3 with no list gives a sent object holding just quantity 3 and no
                // "lastMessages" key.
                if (message.getSentMessages() != null)
                    sent = toMessageSummaryJson(message.getTotalMessagesSent(), message.getSentMessages());
                else
                {
                    sent = new JSONObject();
                    sent.put("quantity", message.getTotalMessagesSent());
                }
                if (message.getReadMessages() != null)
                    read = toMessageSummaryJson(message.getTotalMessagesRead(), message.getReadMessages());
                else
                {
                    read = new JSONObject();
                    read.put("quantity", message.getTotalMessagesRead());
                }
                if (message.getUnreadMessages() != null)
                    unread = toMessageSummaryJson(message.getTotalMessagesUnread(), message.getUnreadMessages());
                else
                {
                    unread = new JSONObject();
                    unread.put("quantity", message.getTotalMessagesUnread());
                }

                json.put("contactInfo", contactInfo);
                json.put("sentMessages", sent);
                json.put("readMessages", read);
                json.put("unreadMessages", unread);
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
            return json.toString();
        }
        else
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
    }

    /**
     * All four objects and "phoneNumber" must be present, or getJSONObject or getString throws and
     * the call ends in IllegalArgumentException; only "name" is optional. Fields set before the
     * failing key stay set on the item.
     */
    public static void fromJson(Item item, String jsonValue)
    {
        if (item instanceof Message)
        {
            Message message = (Message) item;
            try
            {
                JSONObject json = new JSONObject(jsonValue);
                JSONObject contactInfo = json.getJSONObject("contactInfo");
                JSONObject sentMessbages = json.getJSONObject("sentMessages");
                JSONObject readMessages = json.getJSONObject("readMessages");
                JSONObject unreadMessages = json.getJSONObject("unreadMessages");

                message.setPhoneNumber(contactInfo.getString("phoneNumber"));
                if (contactInfo.has("name"))
                    message.setContactName(contactInfo.getString("name"));

                // The same "quantity" value feeds both the item's total and the count inside the
                // LastMessages that parseLastMessages builds.
                message.setTotalMessagesSent(sentMessbages.getInt("quantity"));
                message.setSentMessages(parseLastMessages(sentMessbages));

                message.setTotalMessagesRead(readMessages.getInt("quantity"));
                message.setReadMessages(parseLastMessages(readMessages));

                message.setTotalMessagesUnread(unreadMessages.getInt("quantity"));
                message.setUnreadMessages(parseLastMessages(unreadMessages));
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
    }

    /**
     * Each entry becomes an object with "date" and "message", and the array is attached only when
     * the list has at least one entry. The caller passes a non-null LastMessages, since its list
     * is read directly.
     */
    private static JSONObject toMessageSummaryJson(int quantity, LastMessages lastMessages)
            throws JSONException
    {
        JSONObject json = new JSONObject().put("quantity", quantity);
        if (lastMessages.getLastMessages().size() > 0)
        {
            JSONArray array = new JSONArray();
            for (MessageInfo item : lastMessages.getLastMessages())
            {
                JSONObject messageJson = new JSONObject();
                messageJson.put("date", item.getDate());
                messageJson.put("message", item.getMessage());
                array.put(messageJson);
            }
            json.put("lastMessages", array);
        }
        return json;

    }

    /**
     * Leaves the list unset rather than empty when "lastMessages" is absent. An empty list written
     * by toMessageSummaryJson therefore reads back as unset.
     */
    private static LastMessages parseLastMessages(JSONObject json) throws JSONException {
        LastMessages messages = new LastMessages(json.getInt("quantity"));
        if (json.has("lastMessages"))
        {
            List<MessageInfo> list = new ArrayList<MessageInfo>();
            JSONArray array = json.getJSONArray("lastMessages");
            for (int i = 0; i < array.length(); i++)
            {
                // Both "message" and "date" are required in every entry. MessageInfo takes the
                // text first and the date second.
                MessageInfo messageInfo = new MessageInfo(array.getJSONObject(i).getString("message"),
                        array.getJSONObject(i).getString("date"));
                list.add(messageInfo);
            }
            messages.setLastMessages(list);
        }
        return messages;
    }


}

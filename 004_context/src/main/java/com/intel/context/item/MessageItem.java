/*
 * Summarises messaging with one contact. It keeps a phone number, an optional contact name and,
 * for sent, read and unread messages, a total count plus a list of recent messages as MessageInfo
 * date/message pairs. toJson writes a contactInfo object and three section objects, each built by
 * convertMessageInfoToJSON, and populateFromJson reverses this through
 * convertJSONArrayToMessageInfo. The sensing value is the full JSON, the push flags keep the base
 * defaults, and the situation value is left at the inherited null.
 */
package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem extends Item {
        private static final String LOG_TAG = MessageItem.class.getSimpleName();
        private String mPhoneNumber;
        private String mContactName;
        /**
         * The counts below are stored separately and are never derived from the sizes of these
         * lists.
         */
        private ArrayList<MessageInfo> mUnreadMessages;
        private ArrayList<MessageInfo> mSentMessages;
        private ArrayList<MessageInfo> mReadMessages;
        private int mTotalMessagesUnread;
        private int mTotalMessagesSent;
        private int mTotalMessagesRead;

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.mPhoneNumber = phoneNumber;
        }

        public String getContactName() {
            return mContactName;
        }

        public void setContactName(String contactName) {
            this.mContactName = contactName;
        }

        public ArrayList<MessageInfo> getUnreadMessages() {
            return mUnreadMessages;
        }

        public void setUnreadMessages(ArrayList<MessageInfo> unreadMessages) {
            this.mUnreadMessages = unreadMessages;
        }

        public ArrayList<MessageInfo> getSentMessages() {
            return mSentMessages;
        }

        public void setSentMessages(ArrayList<MessageInfo> sentMessages) {
            this.mSentMessages = sentMessages;
        }

        public ArrayList<MessageInfo> getReadMessages() {
            return mReadMessages;
        }

        public void setReadMessages(ArrayList<MessageInfo> readMessages) {
            this.mReadMessages = readMessages;
        }

        public int getTotalMessagesUnread() {
            return mTotalMessagesUnread;
        }

        public void setTotalMessagesUnread(int totalMessagesUnread) {
            this.mTotalMessagesUnread = totalMessagesUnread;
        }

        public int getTotalMessagesSent() {
            return mTotalMessagesSent;
        }

        public void setTotalMessagesSent(int totalMessagesSent) {
            this.mTotalMessagesSent = totalMessagesSent;
        }

        public int getTotalMessagesRead() {
            return mTotalMessagesRead;
        }

        public void setTotalMessagesRead(int totalMessagesRead) {
            this.mTotalMessagesRead = totalMessagesRead;
        }

        @Override
        public Type getStateType() {
            return Type.MESSAGE;
        }

        @Override
        public String toJson() {
            // The section objects start empty, so if a JSONException stops the build partway, the
            // sections not yet built are written as {}.
            JSONObject contactInfo = new JSONObject();
            JSONObject sentMessages = new JSONObject();
            JSONObject readMessages = new JSONObject();
            JSONObject unreadMessages = new JSONObject();

            try {
                contactInfo.put("phoneNumber", mPhoneNumber);
                // A null or empty contact name is left out entirely, and populateFromJson treats
                // the key as optional to match.
                if (mContactName != null && mContactName.length() > 0) {
                    contactInfo.put("contactName", mContactName);
                }

                // All three lists must be non-null here, because convertMessageInfoToJSON calls
                // size() on each of them.
                sentMessages = convertMessageInfoToJSON(mTotalMessagesSent, mSentMessages);
                readMessages = convertMessageInfoToJSON(mTotalMessagesRead, mReadMessages);
                unreadMessages = convertMessageInfoToJSON(mTotalMessagesUnread, mUnreadMessages);

            } catch (JSONException e) {
                Log.e(LOG_TAG, "fromJson:", e);
            }
            // Each JSONObject is inserted through its toString, which quotes and escapes the
            // stored strings.
            return "{\"contactInfo\": " + contactInfo + "," + "\"sentMessages\": " + sentMessages
                    + "," + "\"readMessages\": " + readMessages + "," + "\"unreadMessages\": "
                    + unreadMessages + "}";
        }

        @Override
        public void populateFromJson(String jsonString) {
            try {
                // All four objects are fetched before any field is assigned, so a missing section
                // leaves the item unchanged. A later failure, such as a missing quantity, leaves
                // the fields assigned before it updated.
                JSONObject theJSON = new JSONObject(jsonString);
                JSONObject contactInfo = theJSON.getJSONObject("contactInfo");
                JSONObject sentMessages = theJSON.getJSONObject("sentMessages");
                JSONObject readMessages = theJSON.getJSONObject("readMessages");
                JSONObject unreadMessages = theJSON.getJSONObject("unreadMessages");

                mPhoneNumber = contactInfo.getString("phoneNumber");
                if (contactInfo.has("contactName")) {
                    mContactName = contactInfo.getString("contactName");
                }

                mTotalMessagesSent = sentMessages.getInt("quantity");
                mSentMessages = convertJSONArrayToMessageInfo(sentMessages);

                mTotalMessagesRead = readMessages.getInt("quantity");
                mReadMessages = convertJSONArrayToMessageInfo(readMessages);

                mTotalMessagesUnread = unreadMessages.getInt("quantity");
                mUnreadMessages = convertJSONArrayToMessageInfo(unreadMessages);

            } catch (JSONException e) {
                // After a failure, any list that is still null becomes empty, so the getters and a
                // later toJson see non-null lists. Lists that already existed keep their old
                // contents.
                Log.e(LOG_TAG, "fromJson:", e);
                if (mSentMessages == null) {
                    mSentMessages = new ArrayList<MessageInfo>();
                }
                if (mReadMessages == null) {
                    mReadMessages = new ArrayList<MessageInfo>();
                }
                if (mUnreadMessages == null) {
                    mUnreadMessages = new ArrayList<MessageInfo>();
                }
            }
        }

        /**
         * Returns the same string as toJson.
         */
        @Override
        public String getSensingValue() {
            return toJson();
        }

        /**
         * Always writes quantity, and writes lastMessages only for a non-empty list. A total of 5
         * with two stored messages gives {"quantity":5,"lastMessages":[{...},{...}]}, while a
         * total of 5 with an empty list gives just {"quantity":5}.
         */
        private JSONObject convertMessageInfoToJSON(int totalMessage, ArrayList<MessageInfo> messageInfo)
                throws JSONException {
            JSONObject jsonElement = new JSONObject().put("quantity", totalMessage);

            if (messageInfo.size() > 0) {
                JSONArray messagesArray = new JSONArray();
                for (MessageInfo message : messageInfo) {
                    JSONObject messagesElement = new JSONObject();
                    messagesElement.put("date", message.getDate());
                    messagesElement.put("message", message.getMessage());
                    messagesArray.put(messagesElement);
                }
                jsonElement.put("lastMessages", messagesArray);
            } else {
                return jsonElement;
            }
            return jsonElement;
        }
        /**
         * Returns an empty list when lastMessages is absent. Otherwise each entry must hold string
         * date and message fields, or the JSONException reaches the catch in populateFromJson.
         * Entries keep their array order.
         */
        private ArrayList<MessageInfo> convertJSONArrayToMessageInfo(JSONObject messagesData)
                throws JSONException {
            ArrayList<MessageInfo> arrayMessageInfo = new ArrayList<MessageInfo>();

            if (messagesData.has("lastMessages")) {
                JSONArray messages = messagesData.getJSONArray("lastMessages");
                for (int i = 0; i < messages.length(); i++) {
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.setDate(messages.getJSONObject(i).getString("date"));
                    messageInfo.setMessage(messages.getJSONObject(i).getString("message"));
                    arrayMessageInfo.add(messageInfo);
                }
            } else {
                return arrayMessageInfo;
            }

            return arrayMessageInfo;
        }

}

/*
 * Captures a set of phone and network fields and maps them to and from one flat JSON object. The
 * fields include phone type, cell location, signal strength, network and security type, SSID, link
 * speed, nearby networks, roaming, traffic counters and online time. toJson and getSensingValue
 * build identical strings from separate code, so a change to the key set has to be made in both.
 * populateFromJson reads back every key they write, using the setters. The push flags keep the
 * base defaults.
 */
package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkItem extends Item {
    private static final String LOG_TAG =
            "com.intel.sensing.client.state.NetworkState";
    private String mPhoneType;
    private String mCellLocation;
    /**
     * The JSON key uses this same spelling, signalStrenght, in toJson, getSensingValue and
     * populateFromJson, so renaming it means changing all three together.
     */
    private String mSignalStrenght;
    private String mNetworkType;
    private String mSecurityType;
    private String mSsid;
    private int mLinkSpeed;
    /**
     * Held as a parsed JSONArray and written verbatim through its toString; a null array is
     * written as the bare token null.
     */
    private JSONArray mNearNetworks;
    private boolean mRoamingActive;
    /**
     * Stored as floats but read as doubles and then cast, so large values lose precision:
     * 16777217.0 reads back as 16777216.0.
     */
    private float mTrafficReceived;
    private float mTrafficSent;
    private int mOnlineTime;


    public String getPhoneType() {
        return mPhoneType;
    }

    public void setPhoneType(String phoneType) {
        this.mPhoneType = phoneType;
    }

    public String getCellLocation() {
        return mCellLocation;
    }

    public void setCellLocation(String cellLocation) {
        this.mCellLocation = cellLocation;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(String networkType) {
        this.mNetworkType = networkType;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public int getLinkSpeed() {
        return mLinkSpeed;
    }

    public void setLinkSpeed(int linkSpeed) {
        this.mLinkSpeed = linkSpeed;
    }

    public String getSignalStrenght() {
        return mSignalStrenght;
    }

    public void setSignalStrenght(String signalStrenght) {
        this.mSignalStrenght = signalStrenght;
    }

    public boolean getRoamingActive() {
        return mRoamingActive;
    }

    public void setRoamingActive(boolean roamingActive) {
        this.mRoamingActive = roamingActive;
    }

    public int getOnlineTime() {
        return mOnlineTime;
    }

    public void setOnlineTime(int onlineTime) {
        this.mOnlineTime = onlineTime;
    }

    public float getTrafficReceived() {
        return mTrafficReceived;
    }

    public void setTrafficReceived(float trafficReceived) {
        this.mTrafficReceived = trafficReceived;
    }

    public float getTrafficSent() {
        return mTrafficSent;
    }

    public void setTrafficSent(float trafficSent) {
        this.mTrafficSent = trafficSent;
    }

    public JSONArray getNearNetworks() {
        return mNearNetworks;
    }

    public void setNearNetworks(JSONArray mNearNetworks) {
        this.mNearNetworks = mNearNetworks;
    }

    public String getSecurityType() {
        return mSecurityType;
    }

    public void setSecurityType(String securityType) {
        this.mSecurityType = securityType;
    }

    @Override
    public Type getStateType() {
        return Type.NETWORK;
    }

    @Override
    public String toJson() {

        // Numbers and the boolean are appended unquoted. Strings go through esc, so a null string
        // field is written as "null" inside quotes, and populateFromJson reads that back as the
        // four-letter text.
        return "{" + "\"phoneType\": \"" + esc(mPhoneType) + "\"," + "\"cellLocation\":\""
                + esc(mCellLocation) + "\"," + "\"linkSpeed\": "
                + mLinkSpeed + "," + "\"networkType\": \"" + esc(mNetworkType) + "\","
                + "\"securityType\": \"" + esc(mSecurityType) + "\"," + "\"ssid\": \"" + esc(mSsid)
                + "\",\"nearNetworks\":" + mNearNetworks + "," + "\"signalStrenght\""
                + ": \"" + esc(mSignalStrenght) + "\"," + "\"roamingActive\": " + mRoamingActive
                + "," + "\"trafficReceived\": " + mTrafficReceived + ","
                + "\"trafficSent\": " + mTrafficSent + "," + "\"onlineTime\": "
                + mOnlineTime + "}";

    }

    @Override
    public void populateFromJson(String jsonString) {

        // Keys are read in a fixed order and each setter runs immediately. A missing or mistyped
        // key stops at that key, leaving earlier fields updated and later ones at their previous
        // values. For example, a missing ssid keeps the new phone type, cell location, link speed
        // and network type.
        try {
            JSONObject theJSON = new JSONObject(jsonString);
            setPhoneType(theJSON.getString("phoneType"));
            setCellLocation(theJSON.getString("cellLocation"));
            setLinkSpeed(theJSON.getInt("linkSpeed"));
            setNetworkType(theJSON.getString("networkType"));
            setSsid(theJSON.getString("ssid"));
            setSecurityType(theJSON.getString("securityType"));
            setSignalStrenght(theJSON.getString("signalStrenght"));
            setRoamingActive(theJSON.getBoolean("roamingActive"));
            setOnlineTime(theJSON.getInt("onlineTime"));
            setTrafficReceived((float) theJSON.getDouble("trafficReceived"));
            setTrafficSent((float) theJSON.getDouble("trafficSent"));
            // nearNetworks is required here, so an item whose array was null, and which was
            // therefore written as null, fails at this last key after every other field has been
            // set.
            setNearNetworks(theJSON.getJSONArray("nearNetworks"));

        } catch (JSONException e) {
            Log.e(LOG_TAG, "fromJson:", e);
        }
    }

    @Override
    public String getSensingValue() {

        // Produces exactly the same string as toJson, so the two must be edited together to stay
        // equal.
        return "{" + "\"phoneType\": \"" + esc(mPhoneType) + "\"," + "\"cellLocation\":\""
                + esc(mCellLocation) + "\"," + "\"linkSpeed\": "
                + mLinkSpeed + "," + "\"networkType\": \"" + esc(mNetworkType) + "\","
                + "\"securityType\": \"" + esc(mSecurityType) + "\"," + "\"ssid\": \"" + esc(mSsid)
                + "\",\"nearNetworks\":" + mNearNetworks + "," + "\"signalStrenght\""
                + ": \"" + esc(mSignalStrenght) + "\"," + "\"roamingActive\": " + mRoamingActive
                + "," + "\"trafficReceived\": " + mTrafficReceived + ","
                + "\"trafficSent\": " + mTrafficSent + "," + "\"onlineTime\": "
                + mOnlineTime + "}";

    }

}

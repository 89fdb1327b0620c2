package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.item.network.WifiSignalStrength;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class represents the network connected to the terminal.
 * Each getter throws a NoSuchElementException when its value is not set.
 * 
 */
public final class Network extends Item {
    
    /**
     * This field describes the IP address associated with this network.
     */
    @SerializedName(value = "ip")
    private String mIp;
    
    /**
     * This field describes the phone type associated with this network.
     */
    @SerializedName(value = "phoneType")
    private PhoneType mPhoneType;
    
    /**
     * This field describes location associated with this network.
     */
    @SerializedName(value = "cellLocation")
    private String mCellLocation;
    
    /**
     * This field describes the link speed associated with this network.
     */
    @SerializedName(value = "linkSpeed")
    private Integer mLinkSpeed;
    
    /**
     * This field describes the network type associated with this network.
     */
    @SerializedName(value = "networkType")
    private NetworkType mNetworkType;
    
    /**
     * This field describes the ssid of access point associated with this network.
     */
    @SerializedName(value = "ssid")
    private String mSsid;
    
    /**
     * This field describes the security type associated with this network.
     */
    @SerializedName(value = "securityType")
    private WifiSecurityType mSecurityType;
    
    /**
     * This field describes the signal strength associated with this network.
     */
    @SerializedName(value = "signalStrength")
    private WifiSignalStrength mSignalStrength;
    
    /**
     * This field describes if this network is in roaming state.
     */
    @SerializedName(value = "roamingActive")
    private Boolean mRoamingActive;
    
    /**
     * This field describes time associated with this network.
     */
    @SerializedName(value = "onlineTime")
    private Integer mOnlineTime;
    
    /**
     * This field describes traffic received associated with this network.
     */
    @SerializedName(value = "trafficReceived")
    private Float mTrafficReceived;
    
    /**
     * This field describes traffic sent associated with this network.
     */
    @SerializedName(value = "trafficSent")
    private Float mTrafficSent;
    
    /**
     * This field describes details of networks near the deviceassociated with this network.
     */
    @SerializedName(value = "nearNetworks")
    private List<NetworkInformation> mNearNetworks;
    
    /**
     * This method returns the IP address associated with this network.
     * 
     * @return IP address associated with this network.
     */
    public final String getIp() {
        // Unset values are stored as null, so each getter treats null as unavailable and throws
        // instead of returning it. Callers must set a value first or catch NoSuchElementException.
        if (mIp == null) {
            throw new NoSuchElementException("ip Unavailable");
        }
        return mIp;
    }
    
    /**
     * This method establishes the IP address associated with this network.
     * 
     * @param ip IP address value.
     */
    public final void setIp(String ip) {
        // Setting null clears the value, and getIp then throws again.
        this.mIp = ip;
    }
    
    /**
     * This method returns the phone type associated with this network.
     * 
     * @return phone type.
     */
    public final PhoneType getPhoneType() {
        // Enum and string fields have no default, so an item built without calling setPhoneType
        // throws here.
        if (mPhoneType == null) {
            throw new NoSuchElementException("phoneType Unavailable");
        }
        return mPhoneType;
    }
    
    /**
     * This method establishes the phone type associated with this network.
     * 
     * @param phoneType phone Type value.
     */
    public final void setPhoneType(PhoneType phoneType) {
        // Passing null returns the phone type to the unavailable state.
        this.mPhoneType = phoneType;
    }
    
    /**
     * This method returns the location associated with this network.
     * 
     * @return cell location.
     */
    public final String getCellLocation() {
        if (mCellLocation == null) {
            throw new NoSuchElementException("cellLocation Unavailable");
        }
        return mCellLocation;
    }
    
    /**
     * This method establishes the location associated with this network.
     * 
     * @param cellLocation cell location value.
     */
    public final void setCellLocation(String cellLocation) {
        this.mCellLocation = cellLocation;
    }
    
    /**
     * This method returns the speed link associated with this network.
     * 
     * @return link speed.
     */
    public final int getLinkSpeed() {
        // The check must come before the return, because unboxing a null Integer into int would
        // throw NullPointerException instead.
        if (mLinkSpeed == null) {
            throw new NoSuchElementException("linkSpeed Unavailable");
        }
        return mLinkSpeed;
    }
    
    /**
     * This method establishes the speed link associated with this network.
     * 
     * @param linkSpeed link speed value.
     */
    public final void setLinkSpeed(int linkSpeed) {
        // The primitive parameter is boxed, so once set, the link speed cannot be cleared back to
        // unavailable.
        this.mLinkSpeed = linkSpeed;
    }
    
    /**
     * This method returns the type associated with this network.
     * 
     * @return network type.
     */
    public final NetworkType getNetworkType() {
        if (mNetworkType == null) {
            throw new NoSuchElementException("networkType Unavailable");
        }
        return mNetworkType;
    }
    
    /**
     * This method establishes the type associated with this network.
     * 
     * @param networkType network type.
     */
    public final void setNetworkType(NetworkType networkType) {
        // As with the other object-typed setters, null is accepted and makes the getter throw.
        this.mNetworkType = networkType;
    }
    
    /**
     * This method returns the ssid of access point associated with this network.
     * 
     * @return ssid of access point.
     */
    public final String getSsid() {
        if (mSsid == null) {
            throw new NoSuchElementException("ssid Unavailable");
        }
        return mSsid;
    }
    
    /**
     * This method establishes the ssid of access point associated with this network.
     * 
     * @param ssid of access point.
     */
    public final void setSsid(String ssid) {
        this.mSsid = ssid;
    }
    
    /**
     * This method returns the security type associated with this network.
     * 
     * @return security type.
     */
    public final WifiSecurityType getSecurityType() {
        if (mSecurityType == null) {
            throw new NoSuchElementException("securityType Unavailable");
        }
        return mSecurityType;
    }
    
    /**
     * This method establishes the security type associated with this network.
     * 
     * @param securityType security type.
     */
    public final void setSecurityType(WifiSecurityType securityType) {
        this.mSecurityType = securityType;
    }
    
    /**
     * This method returns the signal strength associated with this network.
     * 
     * @return signal strength.
     */
    public final WifiSignalStrength getSignalStrength() {
        if (mSignalStrength == null) {
            throw new NoSuchElementException("signalStrength Unavailable");
        }
        return mSignalStrength;
    }
    
    /**
     * This method establishes the signal strength associated with this network.
     * 
     * @param signalStrength signal Strength.
     */
    public final void setSignalStrength(WifiSignalStrength signalStrength) {
        this.mSignalStrength = signalStrength;
    }
    
    /**
     * This method returns if this network is in roaming state.
     * 
     * @return Value between TRUE or FALSE
     */
    public final boolean isRoamingActive() {
        // Without this check, unboxing an unset Boolean would fail with NullPointerException.
        if (mRoamingActive == null) {
            throw new NoSuchElementException("roamingActive Unavailable");
        }
        return mRoamingActive;
    }
    
    /**
     * This method establishes if network associated with this network is in roaming state.
     * 
     * @param roamingActive Value between TRUE or FALSE.
     */
    public final void setRoamingActive(boolean roamingActive) {
        // Roaming state cannot be cleared once set, because the boolean parameter is never null.
        this.mRoamingActive = roamingActive;
    }
    
    /**
     * This method returns time associated with this network.
     * 
     * @return time value.
     */
    public final int getOnlineTime() {
        // An Integer holds the value so that unset can be told apart; zero is a real stored value
        // and is returned normally.
        if (mOnlineTime == null) {
            throw new NoSuchElementException("onlineTime Unavailable");
        }
        return mOnlineTime;
    }
    
    /**
     * This method establishes the time associated with this network.
     * 
     * @param onlineTime time value.
     */
    public final void setOnlineTime(int onlineTime) {
        // Because of boxing, this value, like the other primitive settings, cannot return to the
        // unavailable state.
        this.mOnlineTime = onlineTime;
    }
    
    /**
     * This method returns traffic received associated with this network.
     * 
     * @return traffic received value.
     */
    public final float getTrafficReceived() {
        // Float fields follow the same rule: null means unavailable, while 0.0 is returned as a
        // real value.
        if (mTrafficReceived == null) {
            throw new NoSuchElementException("trafficReceived Unavailable");
        }
        return mTrafficReceived;
    }
    
    /**
     * This method establishes the traffic received associated with this network.
     * 
     * @param trafficReceived traffic received value.
     */
    public final void setTrafficReceived(float trafficReceived) {
        // Once set, traffic received stays available, since these setters offer no way to unset
        // it.
        this.mTrafficReceived = trafficReceived;
    }
    
    /**
     * This method returns traffic sent associated with this network.
     * 
     * @return traffic sent value.
     */
    public final float getTrafficSent() {
        if (mTrafficSent == null) {
            throw new NoSuchElementException("trafficSent Unavailable");
        }
        return mTrafficSent;
    }
    
    /**
     * This method establishes the traffic sent associated with this network.
     * 
     * @param trafficSent traffic sent value.
     */
    public final void setTrafficSent(float trafficSent) {
        this.mTrafficSent = trafficSent;
    }
    
    /**
     * This method returns details of networks near the deviceassociated with this network.
     * 
     * @return details of networks near value.
     */
    public final List<NetworkInformation> getNearNetworks() {
        // An empty list counts as available and is returned; only null throws.
        if (mNearNetworks == null) {
            throw new NoSuchElementException("nearNetworks Unavailable");
        }
        // The stored list itself is returned, so changes the caller makes are visible in this
        // item.
        return mNearNetworks;
    }
    
    /**
     * This method establishes the details of networks near the devicethis network.
     * 
     * @param nearNetworks networks near value.
     */
    public final void setNearNetworks(List<NetworkInformation> nearNetworks) {
        // The list is kept by reference, not copied. Null makes getNearNetworks throw.
        this.mNearNetworks = nearNetworks;
    }
    
    /**
     * {@inheritDoc} classtype.
     * 
     * @return context parameter type
     */
    @Override
    public final String getContextType() {
        // Every network item reports the same context type.
        return ContextType.NETWORK.getIdentifier();
    }
}

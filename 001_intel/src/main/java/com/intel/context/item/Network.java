package com.intel.context.item;

import com.intel.context.item.network.NetworkInformation;
import com.intel.context.item.network.NetworkType;
import com.intel.context.item.network.PhoneType;
import com.intel.context.item.network.WifiSecurityType;
import com.intel.context.item.network.WifiSignalStrength;

import java.util.ArrayList;

/**
 * Class that represents information related with network.
 */
public final class Network extends Item {
	/**
	 * IP address of the device.
	 */
	private String ip = null;
	/**
	 * Current type of the phone.
	 */
	private PhoneType phoneType = null;
	/**
	 * Current location: area code & cell id.
	 */
	private String cellLocation = null;
	/**
	 * Link speed.
	 */
	private int linkSpeed = -1;
	/**
	 * Active network interface type.
	 */
	private NetworkType networkType = null;
	/**
	 * SSID of the access point (Wi-Fi Network Name).
	 */
	private String ssid = null;
	/**
	 * Security type requested by the Wi-Fi access point.
	 */
	private WifiSecurityType securityType = null;
	/**
	 * Signal strength.
	 */
	private WifiSignalStrength signalStrength = null;
	/**
	 * Phone roaming activated. 
	 */
	private boolean roamingActive;
	/**
	 * Time spent online.
	 */
	private int onlineTime = -1;
	/**
	 * Traffic received.
	 */
	private float trafficReceived = -1;
	/**
	 * Traffic sent.
	 */
	private float trafficSent = -1;
	/**
	 * List of nearby networks.
	 */
	private ArrayList<NetworkInformation> nearNetworks = null;
	/**
	 * Gets the IP address of the device.
	 * @return the IP address of the device
	 */
	public final String getIp() {
		return ip;
	}
	/**
	 * Sets the IP address of the device.
	 * @param ip the IP address of the device
	 */
	public final void setIp(String ip) {
		// There is no format check, so any string or null is stored.
		this.ip = ip;
	}
	/**
	 * Gets current phone type.
	 * @return the current phone type
	 */
	public final PhoneType getPhoneType() {
		return phoneType;
	}
	/**
	 * Sets current phone type.
	 * @param phoneType the current phone type
	 */
	public final void setPhoneType(PhoneType phoneType) {
		this.phoneType = phoneType;
	}
	/**
	 * Gets current location: area code and cell id.
	 * @return the current cell location 
	 */
	public final String getCellLocation() {
		return cellLocation;
	}
	/**
	 * Sets current location: area code and cell id.
	 * @param cellLocation the current cell location 
	 */
	public final void setCellLocation(String cellLocation) {
		this.cellLocation = cellLocation;
	}
	/**
	 * Gets link speed.
	 * @return the link speed
	 */
	public final int getLinkSpeed() {
		return linkSpeed;
	}
	/**
	 * Sets link speed; negative values are ignored.
	 * @param linkSpeed the link speed
	 */
	public final void setLinkSpeed(int linkSpeed) {
		// A negative value is dropped and the previous speed is kept. Once a speed is set, the
		// starting -1 can never come back, while 0 is accepted.
		if (linkSpeed >= 0) {
			this.linkSpeed = linkSpeed;
		}
	}
	/**
	 * Gets active network interface type.
	 * @return the active network interface type
	 */
	public final NetworkType getNetworkType() {
		return networkType;
	}
	/**
	 * Sets active network interface type.
	 * @param networkType the active network interface type
	 */
	public final void setNetworkType(NetworkType networkType) {
		// Unlike the numeric setters, the enum setters accept null and overwrite the current
		// value.
		this.networkType = networkType;
	}
	/**
	 * Gets SSID of the access point.
	 * @return the SSID of the access point
	 */
	public final String getSsid() {
		return ssid;
	}
	/**
	 * Sets SSID of the access point.
	 * @param ssid the SSID of the access point
	 */
	public final void setSsid(String ssid) {
		this.ssid = ssid;
	}
	/**
	 * Gets security type requested by the Wi-Fi access point
	 * @return the security type requested by the Wi-Fi access point
	 */
	public final WifiSecurityType getSecurityType() {
		return securityType;
	}
	/**
	 * Sets security type requested by the Wi-Fi access point
	 * @param securityType the security type requested by the Wi-Fi access point
	 */
	public final void setSecurityType(WifiSecurityType securityType) {
		this.securityType = securityType;
	}
	/**
	 * Gets signal strength.
	 * @return the signal strength
	 */
	public final WifiSignalStrength getSignalStrength() {
		return signalStrength;
	}
	/**
	 * Sets signal strength.
	 * @param signalStrength the signal strength
	 */
	public final void setSignalStrength(WifiSignalStrength signalStrength) {
		this.signalStrength = signalStrength;
	}
	/**
	 * Gets whether roaming is activated.
	 * @return true if roaming is active
	 */
	public final boolean isRoamingActive() {
		// This field has no initializer, so it starts false. A false read cannot be told apart
		// from an explicit false.
		return roamingActive;
	}
	/**
	 * Sets whether roaming is activated.
	 * @param roamingActive the roamingActive
	 */
	public final void setRoamingActive(boolean roamingActive) {
		this.roamingActive = roamingActive;
	}
	/**
	 * Gets the time spent online.
	 * @return the time spent online
	 */
	public final int getOnlineTime() {
		return onlineTime;
	}
	/**
	 * Sets the time spent online; negative values are ignored.
	 * @param onlineTime the time spent online
	 */
	public final void setOnlineTime(int onlineTime) {
		// This follows the same rule as setLinkSpeed: negatives keep the previous value and 0 is
		// stored.
		if (onlineTime >= 0) {
			this.onlineTime = onlineTime;
		}
	}
	/**
	 * Gets amount of traffic received.
	 * @return the amount of traffic received
	 */
	public final float getTrafficReceived() {
		return trafficReceived;
	}
	/**
	 * Sets amount of traffic received; negative values are ignored.
	 * @param trafficReceived the amount of traffic received
	 */
	public final void setTrafficReceived(float trafficReceived) {
		// NaN is also dropped here because every comparison with NaN is false. -0.0f passes
		// because it compares equal to 0.
		if (trafficReceived >= 0) {
			this.trafficReceived = trafficReceived;
		}
	}
	/**
	 * Gets amount of traffic sent.
	 * @return the amount of traffic sent
	 */
	public final float getTrafficSent() {
		return trafficSent;
	}
	/**
	 * Sets amount of traffic sent; negative values are ignored.
	 * @param trafficSent the amount of traffic sent
	 */
	public final void setTrafficSent(float trafficSent) {
		// This follows the same rule as setTrafficReceived: negatives and NaN are ignored, and the
		// starting -1 stays until a value of 0 or more arrives.
		if (trafficSent >= 0) {
			this.trafficSent = trafficSent;
		}
	}
	/**
	 * Gets list with nearby networks.
	 * @return list with nearby networks
	 */
	public final ArrayList<NetworkInformation> getNearNetworks() {
		// The stored list itself is returned, and it is null until set.
		return nearNetworks;
	}
	/**
	 * Sets list with nearby networks.
	 * @param nearNetworks list with nearby networks
	 */
	public final void setNearNetworks(ArrayList<NetworkInformation> nearNetworks) {
		// The caller's list is kept without a copy, so later changes to it show here.
		this.nearNetworks = nearNetworks;
	}
	@Override
	public final String getContextType() {
		// The type identifier comes from ContextType.NETWORK.
		return ContextType.NETWORK.getIdentifier();
	}
}

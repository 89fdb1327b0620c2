package com.intel.context.item.beacons;

import com.google.gson.annotations.SerializedName;

/**
 * Information about a beacon nearby: its MAC address or UUID, its signal level, whether your
 * device is inside or outside its range, and how far it is.
 */
public final class BeaconInfo {

  @SerializedName("MAC_Address")
  private String mMACAddress;
  @SerializedName("UUID")
  private String mUUID;
  /**
   * Stored boxed, so a value missing from the JSON stays null. The int getter then throws
   * NullPointerException when it unboxes it.
   */
  @SerializedName("RSSI")
  private Integer mRSSILevel;
  @SerializedName("status")
  private BeaconStatus mStatus;
  @SerializedName("distance")
  private Double mDistance;

  /**
   * Construct a new BeaconInfo from its MAC address or UUID, its signal level, whether the device
   * is inside or outside its range, and how far it is.
   * @param macAddress the beacon MAC address
   * @param uuid the beacon UUID
   * @param rssiLevel the beacon signal level
   * @param status checks if the device is inside or outside the beacon range
   * @param distance how far the beacon is
   */
  public BeaconInfo(final String macAddress, final String uuid, final int rssiLevel,
      final BeaconStatus status, final double distance) {
    // Every field goes through its setter, so the null check on status also applies at
    // construction. MAC address and UUID are not checked and may be null.
    setMACAddress(macAddress);
    setUUID(uuid);
    setRSSILevel(rssiLevel);
    setStatus(status);
    setDistance(distance);
  }

  /**
   * Set the beacon MAC address.
   * @param macAddress the beacon MAC address
   */
  public final void setMACAddress(final String macAddress) {
    this.mMACAddress = macAddress;
  }

  /**
   * Set the beacon UUID.
   * @param uuid the beacon UUID
   */
  public final void setUUID(final String uuid) {
    this.mUUID = uuid;
  }

  /**
   * Set the beacon signal level.
   * @param rssiLevel the beacon signal level
   */
  public final void setRSSILevel(final int rssiLevel) {
    this.mRSSILevel = rssiLevel;
  }

  /**
   * Set a value for when the device is inside or outside the beacon range.
   * @param status a value to indicate when the device is inside or outside the beacon range
   */
  public final void setStatus(final BeaconStatus status) {
    // Only status is required. This is the only setter that rejects its argument.
    if (status == null) {
      throw new IllegalArgumentException("Status can not be null");
    }
    this.mStatus = status;
  }

  /**
   * Set how far the beacon is.
   * @param distance how far the beacon is
   */
  public final void setDistance(final double distance) {
    this.mDistance = distance;
  }

  /**
   * Get the beacon MAC address. It is one of the beacon IDs and should identify it
   * unambiguously.
   * @return the beacon MAC address
   */
  public final String getMACAddress() {
    return mMACAddress;
  }

  /**
   * Get the beacon UUID. It is one of the beacon IDs and should identify it unambiguously.
   * @return the beacon UUID
   */
  public final String getUUID() {
    return mUUID;
  }

  /**
   * Get the beacon signal level.
   * @return the beacon signal level
   */
  public final int getRSSILevel() {
    // Unboxing throws NullPointerException if RSSI was absent when the object was deserialized.
    return mRSSILevel;
  }

  /**
   * Get whether the device is inside or outside the beacon range.
   * @return whether the device is inside or outside the beacon range
   */
  public final BeaconStatus getStatus() {
    return mStatus;
  }

  /**
   * Get how far this beacon is.
   * @return how far this beacon is.
   */
  public final double getDistance() {
    // Unboxing throws NullPointerException if distance was absent when the object was
    // deserialized.
    return mDistance;
  }
}

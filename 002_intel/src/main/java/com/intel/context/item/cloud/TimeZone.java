package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.ContextType;

import java.util.NoSuchElementException;

/**
 * Information about the time zone on the device.
 */
public final class TimeZone extends CloudItem {

  @SerializedName("offset")
  private String mOffset;
  /**
   * Stored boxed so that a value absent from the JSON stays null. The getters turn that null into
   * NoSuchElementException.
   */
  @SerializedName("zoneOffset")
  private Integer mZoneOffset;
  @SerializedName("zoneDst")
  private Integer mZoneDst;
  @SerializedName("zoneTotalOffset")
  private Integer mZoneTotalOffset;

  /**
   * Construct a new TimeZone instance from the offset from UTC and the zone offset.
   * @param offset The offset from UTC.
   * @param zoneOffset The zone offset.
   */
  public TimeZone(final String offset, final int zoneOffset) {
    // Only offset and zoneOffset are set here. zoneDst and zoneTotalOffset stay null until their
    // setters run, so their getters throw for a freshly constructed instance.
    setOffset(offset);
    setZoneOffset(zoneOffset);
  }

  /**
   * Get the offset from UTC.
   * @return The offset from UTC.
   */
  public final String getOffset() {
    return this.mOffset;
  }

  /**
   * Get the zone offset.
   * @return The zone offset.
   */
  public final int getZoneOffset() {
    if (mZoneOffset == null) {
      throw new NoSuchElementException("zoneOffset is not available.");
    }
    return this.mZoneOffset;
  }

  /**
   * Get the DST offset.
   * @return The DST offset.
   */
  public final int getZoneDst() {
    if (mZoneDst == null) {
      throw new NoSuchElementException("zoneDst is not available.");
    }
    return this.mZoneDst;
  }

  /**
   * Get the total time zone offset from UTC.
   * @return The total time zone offset from UTC.
   */
  public final int getZoneTotalOffset() {
    // The total is stored as given. Nothing ties it to zoneOffset plus zoneDst.
    if (mZoneTotalOffset == null) {
      throw new NoSuchElementException("zoneTotalOffset is not available.");
    }
    return this.mZoneTotalOffset;
  }

  /**
   * Set the DST offset.
   * @param zoneDst The DST offset.
   */
  public final void setZoneDst(final int zoneDst) {
    this.mZoneDst = zoneDst;
  }


  /**
   * Set the total time zone offset from UTC.
   * @param zoneTotalOffset The total time zone offset from UTC.
   */
  public final void setZoneTotalOffset(final int zoneTotalOffset) {
    this.mZoneTotalOffset = zoneTotalOffset;
  }

  /**
   * Set the offset from UTC.
   * @param offset The offset from UTC.
   */
  public final void setOffset(final String offset) {
    // The offset is the only required value. Any non-null string is accepted.
    if (offset == null) {
      throw new IllegalArgumentException("offset can't be null");
    }
    this.mOffset = offset;
  }

  /**
   * Set the zone offset.
   * @param zoneOffset The zone offset.
   */
  public final void setZoneOffset(final int zoneOffset) {
    this.mZoneOffset = zoneOffset;
  }

  /**
   * Get the type of the context item.
   * @return The type of the context item in string format.
   */
  @Override
  public final String getContextType() {
    return ContextType.TIMEZONE.getIdentifier();
  }
}

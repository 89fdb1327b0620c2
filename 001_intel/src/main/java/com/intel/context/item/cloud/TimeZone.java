package com.intel.context.item.cloud;

import com.intel.context.item.ContextType;

/**
 * TimeZone object gives you the time zone offset which correspond to a given local time from UTC as well DST (Daylight Saving
 * Time) offset and total offset for current location. This information is retrieved based on <code>Location</code>.
 * 
 */
public final class TimeZone extends CloudItem {

    /**
     * Value indicating the <code>zoneOffset</code> is invalid.
     */
    public static final int INVALID_ZONE_OFFSET = 100000;

    /**
     * Value indicating the <code>zoneDst</code> is invalid.
     */
    public static final int INVALID_ZONE_DST = 100000;

    /**
     * Value indicating the <code>zoneTotalOffset</code> is invalid.
     */
    public static final int INVALID_ZONE_TOTAL_OFFSET = 100000;

    /**
     * Time zone name ID represent custom time zone (i.e. Europe/Dublin).
     */
    private String offset = null;

    /**
     * Time zone offset from UTC.
     */
    private int zoneOffset = INVALID_ZONE_OFFSET;

    /**
     * DST offset from UTC.
     */
    private int zoneDst = INVALID_ZONE_DST;

    /**
     * Total offset (rawOffset + Dst).
     */
    private int zoneTotalOffset = INVALID_ZONE_TOTAL_OFFSET;

    /**
     * @return the context type of this item.
     */
    @Override
    public final String getContextType() {
        return ContextType.TIMEZONE.getIdentifier();
    }

    /**
     * @return the offset
     */
    public final String getOffset() {
        // This string is a time zone name ID, not the numeric offset returned by getZoneOffset.
        return this.offset;
    }

    /**
     * @param offset
     *            the offset to set
     */
    public final void setOffset(final String offset) {
        this.offset = offset;
    }

    /**
     * @return the zoneOffset
     */
    public final int getZoneOffset() {
        // Returns INVALID_ZONE_OFFSET (100000) until set. Compare against that constant before
        // treating the value as an offset.
        return this.zoneOffset;
    }

    /**
     * @param zoneOffset
     *            the zoneOffset to set
     */
    public final void setZoneOffset(final int zoneOffset) {
        // No range check is made, so any int is stored, including the invalid marker.
        this.zoneOffset = zoneOffset;
    }

    /**
     * @return the zoneDst
     */
    public final int getZoneDst() {
        // Returns INVALID_ZONE_DST (100000) until set.
        return this.zoneDst;
    }

    /**
     * @param zoneDst
     *            the zoneDst to set
     */
    public final void setZoneDst(final int zoneDst) {
        this.zoneDst = zoneDst;
    }

    /**
     * @return the zoneTotalOffset
     */
    public final int getZoneTotalOffset() {
        // Nothing here keeps the total equal to zoneOffset plus zoneDst, because each field is set
        // on its own. With offset 3600 and DST 3600, the total stays 100000 until it is set to
        // 7200.
        return this.zoneTotalOffset;
    }

    /**
     * @param zoneTotalOffset
     *            the zoneTotalOffset to set
     */
    public final void setZoneTotalOffset(final int zoneTotalOffset) {
        this.zoneTotalOffset = zoneTotalOffset;
    }
}

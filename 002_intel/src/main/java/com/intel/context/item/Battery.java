package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.battery.BatteryStatus;

import java.util.NoSuchElementException;

/**
 * This class defines the context item for Battery.
 */
public final class Battery extends Item {

    /**
     * Fields are boxed so optional values can be absent as null. The getters for optional values
     * throw instead of returning a default.
     */
    @SerializedName("level")
    private Integer mLevel;

    @SerializedName("temperature")
    private Integer mTemperature;

    @SerializedName("timeOnBattery")
    private Long mTimeOnBattery;

    @SerializedName("remainingBatteryLife")
    private Long mRemainingBatteryLife;

    @SerializedName("batteryPresent")
    private Boolean mBatteryPresent;

    @SerializedName("status")
    private BatteryStatus mStatus;

    @SerializedName("plugged")
    private Boolean mPlugged;

    /**
     * Constructor
     * 
     * @param level
     *            integer value in a range from 0 to 100 (Mandatory param)
     * @param batteryPresent
     *            boolean (Mandatory param)
     * @param status
     *            {@link com.intel.context.item.battery.BatteryStatus} (Mandatory param)
     * @param plugged
     *            boolean (Mandatory param)
     */
    public Battery(int level, boolean batteryPresent, BatteryStatus status, boolean plugged) {
        // Sets the four mandatory values. Temperature, timeOnBattery and remainingBatteryLife stay
        // null until their own setters are called.
        this.setLevel(level);
        this.setBatteryPresent(batteryPresent);
        this.setStatus(status);
        this.setPlugged(plugged);
    }

    /**
     * Set the battery level
     * 
     * @param level
     *            integer value in a range from 0 to 100
     */
    public void setLevel(int level) {
        // The 0 to 100 range is only documented. Values outside it are stored as given.
        mLevel = level;
    }

    /**
     * Set if the battery is present in the device
     * 
     * @param batteryPresent
     *            boolean
     */
    public void setBatteryPresent(boolean batteryPresent) {
        mBatteryPresent = batteryPresent;
    }

    /**
     * Set the status of the battery
     * 
     * @param status
     *            {@link com.intel.context.item.battery.BatteryStatus}
     *            <ul>
     *            <li>if status is null then throws {@link IllegalArgumentException}
     *            </ul>
     */
    public void setStatus(BatteryStatus status) {

        // Only status needs a null check, because the other mandatory inputs are primitives.
        if (status == null) {
            throw new IllegalArgumentException("Status can not be null");
        }
        this.mStatus = status;
    }

    /**
     * Set if the device is connected to an external power source
     * 
     * @param plugged
     *            boolean
     */
    public void setPlugged(boolean plugged) {
        mPlugged = plugged;
    }

    /**
     * Set the temperature of the battery
     * <ul>
     * <li>Temperature is an <b>optional</b> field in the Battery item.</li>
     * </ul>
     * 
     * @param temperature
     *            integer (Centigrade tenths)
     */
    public void setTemperature(int temperature) {
        // Tenths of a degree, so 250 means 25.0 degrees Celsius.
        mTemperature = temperature;
    }

    /**
     * Set the time spent on battery power, since the last time the battery was fully charged
     * 
     * @param timeOnBattery
     *            long value in seconds
     */
    public void setTimeOnBattery(long timeOnBattery) {
        // No setter clears an optional value, so once set it stays available.
        mTimeOnBattery = timeOnBattery;
    }

    /**
     * Set the remaining battery life expressed in seconds
     * <ul>
     * <li>The remaining battery life is an <b>optional</b> field in the Battery item.</li>
     * </ul>
     * 
     * @param remainingBatteryLife
     *            long value in seconds
     */
    public void setRemainingBatteryLife(long remainingBatteryLife) {
        mRemainingBatteryLife = remainingBatteryLife;
    }

    /**
     * Get battery level
     * 
     * @return integer 0 <= level <= 100
     */
    public int getLevel() {
        // Unboxes the field. The constructor always sets it, so it is non-null for objects built
        // through the constructor.
        return this.mLevel;
    }

    /**
     * Get battery temperature
     * <ul>
     * <li>Temperature is an <b>optional</b> field in the Battery item.</li>
     * </ul>
     * 
     * @throws NoSuchElementException
     *             if the temperature attribute is not available in the item
     * @return integer (Centigrade tenths)
     */
    public int getTemperature() {
        // Absence is signalled with NoSuchElementException, not with a sentinel such as 0 or -1.
        if (mTemperature == null) {
            throw new NoSuchElementException("Temperature Unavailable");
        }
        return this.mTemperature;
    }

    /**
     * Get the time spent on battery power, since the last time the battery was fully charged
     * 
     * @throws NoSuchElementException
     *             if the timeOnBattery attribute is not available in the item
     * @return long value in seconds
     */
    public long getTimeOnBattery() {
        // The constructor never sets this value, so the getter throws until setTimeOnBattery is
        // called, even though its setter is not marked optional.
        if (mTimeOnBattery == null) {
            throw new NoSuchElementException("TimeOnBattery Unavailable");
        }
        return this.mTimeOnBattery;
    }

    /**
     * Whether a battery is present in the device
     * 
     * @return boolean
     */
    public boolean getBatteryPresent() {
        return this.mBatteryPresent;
    }

    /**
     * Get the remaining battery life expressed in seconds
     * <ul>
     * <li>The remaining battery life is an <b>optional</b> field in the Battery item.</li>
     * </ul>
     * 
     * @throws NoSuchElementException
     *             if the remainingBatteryLife attribute is not available in the item
     * @return long value in seconds
     */
    public long getRemainingBatteryLife() {
        if (mRemainingBatteryLife == null) {
            throw new NoSuchElementException("RemainingBatteryLife Unavailable");
        }
        // Seconds, so 5400 means 1.5 hours.
        return this.mRemainingBatteryLife;
    }

    /**
     * Get the status of the battery
     * 
     * @return {@link com.intel.context.item.battery.BatteryStatus}
     */
    public BatteryStatus getStatus() {
        return this.mStatus;
    }

    /**
     * Whether the device is connected to an external power source
     * 
     * @return boolean
     */
    public boolean getPlugged() {
        return this.mPlugged;
    }

    @Override
    public String getContextType() {
        return ContextType.BATTERY.getIdentifier();
    }
}

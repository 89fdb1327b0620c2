package com.intel.context.item;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.deviceinformation.Device;
import com.intel.context.item.deviceinformation.Hardware;
import com.intel.context.item.deviceinformation.NaturalOrientation;
import com.intel.context.item.deviceinformation.Sensor;
import com.intel.context.item.deviceinformation.Software;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class defines the context item of DeviceInformation
 */
public final class DeviceInformation extends Item {

    /**
     * Device, hardware and software are non-null after construction, because the constructor goes
     * through setters that reject null. Sensors is optional and null until set.
     */
    @SerializedName("device")
    private Device mDevice;

    @SerializedName("hardware")
    private Hardware mHardware;

    @SerializedName("software")
    private Software mSoftware;

    @SerializedName("sensors")
    private List<Sensor> mSensors;

    /**
     * Constructor
     * 
     * @param device
     *            {@link com.intel.context.item.deviceinformation.Device Device} (Mandatory param)
     * @param hardware
     *            {@link com.intel.context.item.deviceinformation.Hardware Hardware} (Mandatory
     *            param)
     * @param software
     *            {@link com.intel.context.item.deviceinformation.Software Software} (Mandatory
     *            param)
     */
    public DeviceInformation(Device device, Hardware hardware, Software software) {
        // Arguments are checked in this order, and the first null one throws, so no partly set
        // object is returned.
        this.setDevice(device);
        this.setHardware(hardware);
        this.setSoftware(software);
    }

    /**
     * Set the state of this {@link DeviceInformation} device item
     *
     * @param device
     *            {@link Device} is the state of the {@link Device} which includes useful
     *            information about the running device
     *            <ul>
     *            <li>if device is null then throws {@link IllegalArgumentException}
     *            </ul>
     */
    public void setDevice(Device device) {

        if (device == null) {
            throw new IllegalArgumentException(
                    "DeviceInformation 'device' parameter can not be null");
        }
        this.mDevice = device;
    }

    /**
     * Set the state of this {@link DeviceInformation} hardware item
     *
     * @param hardware
     *            {@link Hardware} is the state of the {@link Hardware} which includes useful
     *            information about the hardware of the running device
     *            <ul>
     *            <li>if hardware is null then throws {@link IllegalArgumentException}
     *            </ul>
     */
    public void setHardware(Hardware hardware) {

        // Rejecting null here lets every hardware and display accessor below use mHardware without
        // a check.
        if (hardware == null) {
            throw new IllegalArgumentException(
                    "DeviceInformation 'hardware' parameter can not be null");
        }
        this.mHardware = hardware;
    }

    /**
     * Set the state of this {@link DeviceInformation} software item
     *
     * @param software
     *            {@link Software} is the state of the {@link Software} which includes useful
     *            information about the software of the running device
     *            <ul>
     *            <li>if software is null then throws {@link IllegalArgumentException}
     *            </ul>
     */
    public void setSoftware(Software software) {

        if (software == null) {
            throw new IllegalArgumentException(
                    "DeviceInformation 'software' parameter can not be null");
        }
        this.mSoftware = software;
    }

    /**
     * Get the manufacturer of the running device (e.g.. intel)
     * 
     * @return manufacturer name (e.g. intel)
     */
    public String getManufacturer() {
        // Delegating accessors read and write the Device object that was passed in, not a copy.
        // Changes made through this item are seen by any other holder of that object, and the
        // reverse.
        return this.mDevice.getManufacturer();
    }

    /**
     * Set the manufacturer of the running device
     * 
     * @param manufacturer
     *            name (e.g. intel)
     */
    public void setManufacturer(String manufacturer) {
        // Stored without validation; null is passed through to the Device.
        this.mDevice.setManufacturer(manufacturer);
    }

    /**
     * Get the model of the running device (e.g. iPhone)
     * 
     * @return model (e.g. iPhone)
     */
    public String getModel() {
        return this.mDevice.getModel();
    }

    /**
     * Set the model of the running device
     * 
     * @param model
     *            (e.g. iPhone)
     */
    public void setModel(String model) {
        this.mDevice.setModel(model);
    }

    /**
     * Get the product name of the running device (e.g. iPhone 3G)
     * 
     * @return product name of the running device (e.g. iPhone 3G)
     */
    public String getProductName() {
        return this.mDevice.getProductName();
    }

    /**
     * Set the product name of the running device
     * 
     * @param productName
     *            product name of the running device (e.g iPhone 3G)
     */
    public void setProductName(String productName) {
        this.mDevice.setProductName(productName);
    }

    /**
     * Get the brand of the running device (e.g. ATT)
     * 
     * @return brand name of the running device (e.g. ATT)
     */
    public String getBrand() {
        return this.mDevice.getBrand();
    }

    /**
     * Set the brand of the running device
     * 
     * @param brand
     *            name of the running device (e.g ATT)
     */
    public void setBrand(String brand) {
        this.mDevice.setBrand(brand);
    }

    /**
     * Get the phone number of the device, if known
     * 
     * @return phone number of the device
     */
    public String getPhoneNumber() {
        return this.mDevice.getPhoneNumber();
    }

    /**
     * Set the phone number of the device
     * 
     * @param phoneNumber
     *            number of the device
     */
    public void setPhoneNumber(String phoneNumber) {
        this.mDevice.setPhoneNumber(phoneNumber);
    }

    /**
     * Get the total storage size of the running device expressed in GiB (GB)
     * 
     * @return number of storage size of the device expressed in Giga Bytes (GB)
     */
    public double getTotalStorageSize() {
        // A double in GiB, such as 16.0 for 16 GiB or 0.5 for 512 MiB.
        return this.mHardware.getTotalStorageSize();
    }

    /**
     * Set the total storage size of the running device expressed in GiB (GB)
     * 
     * @param totalStorageSize
     *            number of storage size of the device expressed in Giga Bytes (GB)
     */
    public void setTotalStorageSize(double totalStorageSize) {
        this.mHardware.setTotalStorageSize(totalStorageSize);
    }

    /**
     * Get the CPU type of the device (e.g.. X86-Atom)
     * 
     * @return CPU type of the device (e.g.. X86-Atom)
     */
    public String getCpu() {
        return this.mHardware.getCpu();
    }

    /**
     * Set the CPU type of the device
     * 
     * @param cpu
     *            CPU type of the device (e.g.. X86-Atom)
     */
    public void setCpu(String cpu) {
        this.mHardware.setCpu(cpu);
    }

    /**
     * Get the total RAM size expressed in GiB (gigaByte)
     * 
     * @return the number of (gigaByte) unit of total RAM size
     */
    public double getTotalRamSize() {
        // Same unit as storage, so 2.0 means 2 GiB of RAM.
        return this.mHardware.getTotalRamSize();
    }

    /**
     * Set the total RAM size expressed in GiB (gigaByte)
     * 
     * @param totalRamSize
     *            the number of (gigaByte) unit of total RAM size
     */
    public void setTotalRamSize(double totalRamSize) {
        this.mHardware.setTotalRamSize(totalRamSize);
    }

    /**
     * Get the hardware name (e.g. N70AP)
     * 
     * @return hardware name
     */
    public String getHardwareName() {
        return this.mHardware.getHardwareName();
    }

    /**
     * Set the hardware name
     * 
     * @param hardwareName
     *            (e.g. N70AP)
     */
    public void setHardwareName(String hardwareName) {
        this.mHardware.setHardwareName(hardwareName);
    }

    /**
     * Get board information the device (e.g. infineon)
     * 
     * @return board information the device (e.g. infineon)
     */
    public String getBoard() {
        return this.mHardware.getBoard();
    }

    /**
     * Set board the device
     * 
     * @param board
     *            (e.g. infineon)
     */
    public void setBoard(String board) {
        this.mHardware.setBoard(board);
    }

    /**
     * Get whether device has external memory in some form
     * 
     * @return whether device has external memory in some form
     */
    public boolean hasExternalMemory() {
        return this.mHardware.getHasExternalMemory();
    }

    /**
     * Set whether device has external memory in some form
     * 
     * @param hasExternalMemory
     *            true/false
     */
    public void setHasExternalMemory(boolean hasExternalMemory) {
        this.mHardware.setHasExternalMemory(hasExternalMemory);
    }

    /**
     * Get the system type (e.g iPhone)
     * 
     * @return system type
     */
    public String getOsType() {
        return this.mSoftware.getOsType();
    }

    /**
     * Set the system type
     * 
     * @param osType
     *            (e.g iPhone)
     */
    public void setOsType(String osType) {
        this.mSoftware.setOsType(osType);
    }

    /**
     * Get the running OS version (e.g. 7.0)
     * 
     * @return OS version
     */
    public String getOsVersion() {
        // The version is text, so under String.compareTo "10.0" sorts before "7.0".
        return this.mSoftware.getOsVersion();
    }

    /**
     * Set the running OS version (e.g. 7.0)
     * 
     * @param osVersion
     *            (e.g. 7.0)
     */
    public void setOsVersion(String osVersion) {
        this.mSoftware.setOsVersion(osVersion);
    }

    /**
     * Get the {@link NaturalOrientation} orientation of the device in natural orientation
     * 
     * @return {@link NaturalOrientation}
     */
    public NaturalOrientation getNaturalOrientation() {
        // Display values are reached through mHardware.getDisplay() on every call. If that returns
        // null, each display accessor throws NullPointerException.
        return this.mHardware.getDisplay().getNaturalOrientation();
    }

    /**
     * Set the natural orientation of the device in natural orientation
     * 
     * @param naturalOrientation
     *            {@link NaturalOrientation}
     */
    public void setNaturalOrientation(NaturalOrientation naturalOrientation) {
        this.mHardware.getDisplay().setNaturalOrientation(naturalOrientation);
    }

    /**
     * Get the height of the device expressed in pixels
     * 
     * @return height (in pixels)
     */
    public int getHeight() {
        // Height and width are in pixels and density is in DPI. For example, 1920 pixels at 480
        // DPI span 4.0 inches along that side.
        return this.mHardware.getDisplay().getHeight();
    }

    /**
     * Set the height of the device expressed in pixels
     * 
     * @param height
     *            (in pixels)
     */
    public void setHeight(int height) {
        this.mHardware.getDisplay().setHeight(height);
    }

    /**
     * Get the density of the device in DPI (How densely packed pixels are).
     * 
     * @return DPI (How densely packed are).
     */
    public int getDensity() {
        return this.mHardware.getDisplay().getDensity();
    }

    /**
     * Set the density of the device in DPI (How densely packed pixels are).
     * 
     * @param density
     *            DPI (How densely packed are).
     */
    public void setDensity(int density) {
        this.mHardware.getDisplay().setDensity(density );
    }

    /**
     * Get the size of the device expressed in inches
     * 
     * @return size of the device expressed in inches
     */
    public float getSize() {
        // A float in inches, such as 4.7f. It is stored separately and not computed from the pixel
        // values.
        return this.mHardware.getDisplay().getSize();
    }

    /**
     * Set the size of the device expressed in inches
     * 
     * @param size
     *            expressed in inches
     */
    public void setSize(float size) {
        this.mHardware.getDisplay().setSize(size);
    }

    /**
     * Get the width of the device expressed in pixels
     * 
     * @return width (in pixels)
     */
    public int getWidth() {
        return this.mHardware.getDisplay().getWidth();
    }

    /**
     * Set the width of the device expressed in pixels
     * 
     * @param width
     *            (in pixels)
     */
    public void setWidth(int width) {
        this.mHardware.getDisplay().setWidth(width);
    }

    /**
     * Get the list of {@link Sensor}s details
     * 
     * @throws NoSuchElementException
     *             if there are no sensors
     * @return The list of {@link Sensor}s details
     */
    public List<Sensor> getSensorsInformation() {
        // Null means sensors were never set. An empty list is returned as is, so an unknown sensor
        // set shows as an exception and an empty one as an empty list.
        if (mSensors == null) {
            throw new NoSuchElementException("sensors Unavailable");
        }
        return this.mSensors;
    }

    /**
     * Set the list of {@link Sensor}s details
     * 
     * @param sensorsInformation
     *            The list of {@link Sensor}s details
     */
    public void setSensorsInformation(List<Sensor> sensorsInformation) {
        // The list is stored by reference. Passing null makes getSensorsInformation throw again.
        this.mSensors = sensorsInformation;
    }

    @Override
    public String getContextType() {
        // Returns the URN of DEVICE_INFORMATION, which ContextType.getValueOf maps back to that
        // same constant.
        return ContextType.DEVICE_INFORMATION.getIdentifier();
    }
}

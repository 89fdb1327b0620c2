package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;
import com.intel.context.common.ConvertUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an device information item.
 * <br>
 * <br>
 * To save and/or retrieve information from this class you must only use the <b>getSensingValue()</b> and the <b>populateFromJson</b> methods
 */
public class DeviceInformationItem extends Item {

	/**
	 * The log tag for this class.
	 */
	private static final String LOG_TAG = DeviceInformationItem.class.getName();
	
	// *****************
	// /Manufacturing
	// *****************
	/**
	 * Device's manufacturer name.
	 */
	private String mManufacturer;
	
	/**
	 * Device's model.
	 */
	private String mModel;
	
	/**
	 * Device's product name.
	 */
	private String mProductName;
	
	/**
	 * Device's brand.
	 */
	private String mBrand;
	
	/**
	 * User's phone number (if available in the SIM)
	 */
	private String mPhoneNumber = null;
	
	// ****************
	// Hardware
	// ****************

	/**
	 * Internal memory in Kilobytes.
	 */
	private double mTotalStorageSize;
	
	/**
	 * Device's CPU model.
	 */
	private String mCpu;
	
	/**
	 * Device's RAM memory size expressed in kbytes.
	 */
	private double mTotalRamSize;
	
	/**
	 * Device's hardware name.
	 */
	private String mHardwareName;
	
	/**
	 * System's board model.
	 */
	private String mBoard;
	
	/**
	 * Indicates whether the device has external memory (SD Card or similar).
	 */
	private boolean mHasExternalMemory;

	// ****************
	// Software
	// ****************

	/**
	 * Operating system type.
	 */
	private String mOsType;
	
	/**
	 * Operating system version.
	 */
	private String mOsVersion;
	
	// ***************
	// Display
	// ***************

	/**
	 * Device's display natural orientation
	 */
	private String mNaturalOrientation;
	
	/**
	 * Device's physical height for the default display, in pixels.
	 */
	private int mHeight;
	
	/**
	 * Device's display density expressed as dots-per-inch.
	 */
	private int mDensity;
	
	/**
	 * Device's screen size expressed in inches.
	 */
	private float mSize;
	
	/**
	 * Device's physical width for the default display, in pixels.
	 */
	private int mWidth;
	
	/**
	 * Information of sensors available for the system indicating their name, maximum range and power consumption.
	 */
	private JSONArray mSensorsInformation;

	// *****************
	// /Setters and getters
	// ******************
	
	/**
	 * Returns the manufacturer's name of the device.
	 * @return The manufacturer's name of the device.
	 */
	public String getManufacturer() {
		return mManufacturer;
	}
	
	/**
	 * Sets the manufacturer's name of the device.
	 * @param manufacturer The manufacturer's name of the device.
	 */
	public void setManufacturer(String manufacturer) {
		this.mManufacturer = manufacturer;
	}
	
	/**
	 * Returns the model of the device.
	 * @return The model of the device.
	 */
	public String getModel() {
		return mModel;
	}
	
	/**
	 * Sets the model of the device.
	 * @param model The model of the device.
	 */
	public void setModel(String model) {
		this.mModel = model;
	}
	
	/**
	 * Returns the product name of the device.
	 * @return The product name of the device.
	 */
	public String getProductName() {
		return mProductName;
	}
	
	/**
	 * Sets the product name of the device.
	 * @param productName The product name of the device.
	 */
	public void setProductName(String productName) {
		this.mProductName = productName;
	}
	
	/**
	 * Returns the brand name of the device.
	 * @return The brand name of the device.
	 */
	public String getBrand() {
		return mBrand;
	}

	/**
	 * Sets the brand name of the device.
	 * @param brand The brand name of the device.
	 */
	public void setBrand(String brand) {
		this.mBrand = brand;
	}

	/**
	 * Returns the User's phone number (if available in the SIM)
	 * @return the User's phone number (if available in the SIM)
	 */
	public String getPhoneNumber() {
		// Null unless set or read from JSON, since a phone number is not always available.
		return mPhoneNumber;
	}

	/**
	 * Sets the User's phone number (if available in the SIM)
	 * @param phoneNumber The User's phone number (if available in the SIM)
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	/**
	 * Returns the internal memory in Kilobytes.
	 * @return The internal memory in Kilobytes.
	 */
	public double getTotalStorageSize() {
		// Zero is treated as unknown: toJson writes this value only when it is above zero.
		return mTotalStorageSize;
	}
	
	/**
	 * Sets the internal memory in Kilobytes.
	 * @param totalStorageSize The internal memory in Kilobytes.
	 */
	public void setTotalStorageSize(double totalStorageSize) {
		this.mTotalStorageSize = totalStorageSize;
	}
	
	/**
	 * Returns the CPU model of the device.
	 * @return The CPU model of the device.
	 */
	public String getCpu() {
		return mCpu;
	}
	
	/**
	 * Sets the CPU model of the device.
	 * @param cpu The CPU model of the device.
	 */
	public void setCpu(String cpu) {
		this.mCpu = cpu;
	}
	
	/**
	 * Returns the RAM memory  of the device expressed in kbytes.
	 * @return The RAM memory  of the device expressed in kbytes.
	 */
	public double getTotalRamSize() {
		return mTotalRamSize;
	}
	
	/**
	 * Sets the RAM memory  of the device expressed in kbytes.
	 * @param totalRamSize The RAM memory  of the device expressed in kbytes.
	 */
	public void setTotalRamSize(double totalRamSize) {
		this.mTotalRamSize = totalRamSize;
	}
	
	/**
	 * Returns the hardware name of the device.
	 * @return The hardware name of the device.
	 */
	public String getHardwareName() {
		return mHardwareName;
	}
	
	/**
	 * Sets the hardware name of the device.
	 * @param hardwareName The hardware name of the device.
	 */
	public void setHardwareName(String hardwareName) {
		this.mHardwareName = hardwareName;
	}
	
	/**
	 * Returns the board model of the device.
	 * @return The board model of the device.
	 */
	public String getBoard() {
		return mBoard;
	}
	
	/**
	 * Sets the board model of the device.
	 * @param board The board model of the device.
	 */
	public void setBoard(String board) {
		this.mBoard = board;
	}
	
	/**
	 * Returns the indicator if whether the device has external memory (SD Card or similar).
	 * @return Indicates whether the device has external memory (SD Card or similar).
	 */
	public boolean hasExternalMemory() {
		return mHasExternalMemory;
	}

	/**
	 * Sets the indicator if whether the device has external memory (SD Card or similar)
	 * @param hasExternalMemory Indicates whether the device has external memory (SD Card or similar)
	 */
	public void setHasExternalMemory(boolean hasExternalMemory) {
		this.mHasExternalMemory = hasExternalMemory;
	}
	
	/**
	 * Returns the operating system type.
	 * @return The operating system type.
	 */
	public String getOsType() {
		return mOsType;
	}
	
	/**
	 * Sets the operating system type.
	 * @param osType The operating system type.
	 */
	public void setOsType(String osType) {
		this.mOsType = osType;
	}
	
	/**
	 * Returns the operating system version.
	 * @return The operating system version.
	 */
	public String getOsVersion() {
		return mOsVersion;
	}
	
	/**
	 * Sets the operating system version.
	 * @param osVersion The operating system version.
	 */
	public void setOsVersion(String osVersion) {
		this.mOsVersion = osVersion;
	}
	
	/**
	 * Returns the display natural orientation of the device.
	 * @return The display natural orientation of the device.
	 */
	public String getNaturalOrientation() {
		return mNaturalOrientation;
	}
	
	/**
	 * Sets the display natural orientation of the device.
	 * @param naturalOrientation The display natural orientation of the device.
	 */
	public void setNaturalOrientation(String naturalOrientation) {
		this.mNaturalOrientation = naturalOrientation;
	}
	
	/**
	 * Returns the Physical height of the default display in pixels.
	 * @return The Physical height of the default display in pixels.
	 */
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Sets the Physical height of the default display in pixels.
	 * @param height The Physical height of the default display in pixels.
	 */
	public void setHeight(int height) {
		this.mHeight = height;
	}
	
	/**
	 * Returns the display density of the device expressed as dots-per-inch.
	 * @return The display density of the device expressed as dots-per-inch.
	 */
	public int getDensity() {
		return mDensity;
	}
	
	/**
	 * Sets the display density of the device expressed as dots-per-inch.
	 * @param density The display density of the device expressed as dots-per-inch.
	 */
	public void setDensity(int density) {
		this.mDensity = density;
	}
	
	/**
	 * Returns the physical size of the device expressed in inches.
	 * @return The screen size of the device expressed in inches.
	 */
	public float getSize() {
		return mSize;
	}
	
	/**
	 * Sets Physical size of the device expressed in inches.
	 * @param size The size of the device expressed in inches.
	 */
	public void setSize(float size) {
		this.mSize = size;
	}
	
	/**
	 * Returns the Physical width of the default display in pixels.
	 * @return The Physical width of the default display in pixels.
	 */
	public int getWidth() {
		return mWidth;
	}
	
	/**
	 * Sets The Physical width of the default display in pixels.
	 * @param width The Physical width of the default display in pixels.
	 */
	public void setWidth(int width) {
		this.mWidth = width;
	}
	
	/**
	 * Returns Information of sensors available for the system indicating their name, maximum range and power consumption.
	 * @return Information of sensors available for the system indicating their name, maximum range and power consumption.
	 */
	public JSONArray getSensorsInformation() {
		// Returns the held array itself, so a caller's edits appear in later output.
		return mSensorsInformation;
	}
	
	/**
	 * Sets Information of sensors available for the system indicating their name, maximum range and power consumption.
	 * @param sensors Information of sensors available for the system indicating their name, maximum range and power consumption.
	 */
	public void setSensorsInformation(JSONArray sensors) {
		this.mSensorsInformation = sensors;
	}
	
	/**
	 * @see Item#toJson()
	 */
	@Override
	public String toJson() {
		JSONObject mDeviceInformation = new JSONObject();
		JSONObject mHardwareInformation = new JSONObject();
		JSONObject mSoftwareInformation = new JSONObject();
		JSONObject mDisplayInformation = new JSONObject();

		try {
			mDeviceInformation.put("productName", mProductName);
			mDeviceInformation.put("model", mModel);
			mDeviceInformation.put("manufacturer", mManufacturer);
			mDeviceInformation.put("brand", mBrand);
			// JSONObject.put with a null value removes the key, so an unset phone number is simply
			// left out. populateFromJson treats phoneNumber as optional for that reason. The other
			// string fields here are read back as required keys, so they need non-null values for
			// the output to parse again.
			mDeviceInformation.put("phoneNumber", mPhoneNumber);
			
			// Zero or negative sizes are omitted. populateFromJson then keeps whatever storage
			// size it already had.
			if (mTotalStorageSize > 0) {
				mHardwareInformation.put("totalStorageSize", ConvertUtils.roundTwoDecimals(mTotalStorageSize));
			}
		
			mHardwareInformation.put("cpu", mCpu);
			mHardwareInformation.put("totalRamSize", ConvertUtils.roundTwoDecimals(mTotalRamSize));
			mHardwareInformation.put("hardwareName", mHardwareName);
			mHardwareInformation.put("board", mBoard);
			mHardwareInformation.put("hasExternalMemory", mHasExternalMemory);
			
			mDisplayInformation.put("naturalOrientation", mNaturalOrientation);
			mDisplayInformation.put("height", mHeight);
			mDisplayInformation.put("density", mDensity);
			mDisplayInformation.put("size", ConvertUtils.roundTwoDecimals(mSize));
			mDisplayInformation.put("width", mWidth);
			
			// Display is nested inside hardware, not placed at top level, and populateFromJson
			// looks for it there.
			mHardwareInformation.put("display", mDisplayInformation);

			mSoftwareInformation.put("osType", mOsType);
			mSoftwareInformation.put("osVersion", mOsVersion);
		} catch (JSONException je) {
			Log.e(LOG_TAG, je.getMessage());
		}

		// The sections are JSONObjects joined by concatenation. A null sensor array is written as
		// the literal null.
		return "{\"device\": " + mDeviceInformation + ",\"hardware\": " + mHardwareInformation + ",\"software\": " + mSoftwareInformation
			+ ",\"sensors\": " + mSensorsInformation + "}";
	}

	/**
	 * @see Item#populateFromJson(String)
	 */
	@Override
	public void populateFromJson(String jsonString) {
		try {
			JSONObject theJSON = new JSONObject(jsonString);
			JSONObject mDeviceInformation = new JSONObject();
			JSONObject mHardwareInformation = new JSONObject();
			JSONObject mSoftwareInformation = new JSONObject();

			// device, hardware and software are required. The first missing key or field ends
			// parsing, leaving earlier fields updated and later ones unchanged.
			mDeviceInformation = theJSON.getJSONObject("device");
			mProductName = mDeviceInformation.getString("productName");
			mModel = mDeviceInformation.getString("model");
			mManufacturer = mDeviceInformation.getString("manufacturer");
			mBrand = mDeviceInformation.getString("brand");
			if (mDeviceInformation.has("phoneNumber")) {
				mPhoneNumber = mDeviceInformation.getString("phoneNumber");
			}
			
			mHardwareInformation = theJSON.getJSONObject("hardware");
			// Optional because toJson omits it for non-positive sizes. Without it, the previous
			// value stays.
			if (mHardwareInformation.has("totalStorageSize")) {
				mTotalStorageSize = mHardwareInformation.getDouble("totalStorageSize");
			}
			mCpu = mHardwareInformation.getString("cpu");
			mTotalRamSize = mHardwareInformation.getDouble("totalRamSize");
			mHardwareName = mHardwareInformation.getString("hardwareName");
			mBoard = mHardwareInformation.getString("board");
			mHasExternalMemory = mHardwareInformation.getBoolean("hasExternalMemory");

			mSoftwareInformation = theJSON.getJSONObject("software");
			mOsType = mSoftwareInformation.getString("osType");
			mOsVersion = mSoftwareInformation.getString("osVersion");
			// display is optional. Without it, all five display fields keep their previous values.
			if (mHardwareInformation.has("display")) {
				JSONObject mDisplayInformation = mHardwareInformation.getJSONObject("display");
				mNaturalOrientation = mDisplayInformation.getString("naturalOrientation");
				mHeight = mDisplayInformation.getInt("height");
				mDensity = mDisplayInformation.getInt("density");
				// Narrowed to float, so the value kept is the nearest float to the number parsed.
				mSize = (float) mDisplayInformation.getDouble("size");
				mWidth = mDisplayInformation.getInt("width");
			}

			// sensors is optional. Without it, the previous array is kept.
			if (theJSON.has("sensors")) {
				mSensorsInformation = theJSON.getJSONArray("sensors");
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "fromJson:", e);
		}
	}

	/**
	 * @see Item#getSensingValue()
	 */
	@Override
	public String getSensingValue() {
		// Returns the full toJson text, including the phone number when one is set.
		return toJson();
	}

	/**
	 * @see Item#getStateType()
	 */
	@Override
	public Type getStateType() {
		return Type.DEVICE_INFORMATION;
	}

}

/*
 * Holds a device's identifying details: four required text fields plus an optional phone number,
 * each mapped to a JSON key by Gson's @SerializedName. The constructor sends every required value
 * through its setter, so the null check lives in one place. The phone number is never set by the
 * constructor, and getPhoneNumber throws until setPhoneNumber stores a non-null value.
 */
package com.intel.context.item.deviceinformation;

import com.google.gson.annotations.SerializedName;

import java.util.NoSuchElementException;

/**
 * Device information data structure
 *
 */
public class Device {

    /**
     * Manufacturer identifier
     */
    @SerializedName("manufacturer")
    private String mManufacturer;
    /**
     * Device model
     */
    @SerializedName("model")
    private String mModel;
    /**
     * Product name
     */
    @SerializedName("productName")
    private String mProductName;
    /**
     * Brand identifier
     */
    @SerializedName("brand")
    private String mBrand;
    /**
     * Device phone number
     */
    @SerializedName("phoneNumber")
    private String mPhoneNumber;


    /**
     * public device constructor
     *
     * @param manufacturer device manufacturer
     * @param model        device model
     * @param productName  device product name
     * @param brand        device manufacturer brand
     */
    public Device(String manufacturer, String model, String productName, String brand) {
        // The setters are final, so a subclass override cannot run here before construction ends;
        // a null argument throws IllegalArgumentException and no Device is created.
        setManufacturer(manufacturer);
        setModel(model);
        setProductName(productName);
        setBrand(brand);
    }

    public final void setManufacturer(String manufacturer) {
        if (manufacturer == null) {
            throw new IllegalArgumentException("Device 'manufacturer' parameter can not be null");
        }
        mManufacturer = manufacturer;
    }

    public final void setModel(String model) {
        if (model == null) {
            throw new IllegalArgumentException("Device 'model' parameter can not be null");
        }
        mModel = model;
    }

    public final void setProductName(String productName) {
        if (productName == null) {
            throw new IllegalArgumentException("Device 'productName' parameter can not be null");
        }
        mProductName = productName;
    }

    public final void setBrand(String brand) {
        if (brand == null) {
            throw new IllegalArgumentException("Device 'brand' parameter can not be null");
        }
        mBrand = brand;
    }

    public final String getManufacturer() {
        return mManufacturer;
    }

    public final String getModel() {
        return mModel;
    }

    public final String getBrand() {
        return mBrand;
    }

    public final String getProductName() {
        return mProductName;
    }

    /**
     * Null is accepted here and makes the number unavailable again.
     */
    public final void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    /**
     * Unlike the other getters, this one reports absence with NoSuchElementException instead of
     * returning null.
     */
    public final String getPhoneNumber() {
        if (mPhoneNumber == null) {
            throw new NoSuchElementException("phoneNumber Unavailable");
        }
        return mPhoneNumber;
    }
}

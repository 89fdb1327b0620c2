/*
 * Converts a DeviceInformation item to and from JSON text with "device", "hardware" (holding a
 * nested "display" object) and "software" objects, plus an optional "sensors" array of type/name
 * entries. fromJson reads required fields with getters that throw on a missing key and applies
 * each value to the item as it goes, so a failure leaves earlier fields already updated. toJson
 * checks fields in order, rejecting null text fields and negative sizes, and writes optional
 * values only when they are present. JSON errors in both directions are rethrown as
 * IllegalArgumentException with the original message.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.DeviceInformation;
import com.intel.context.item.Item;
import com.intel.context.item.deviceinformation.NaturalOrientation;
import com.intel.context.item.deviceinformation.Sensor;
import com.intel.context.util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for deviceinformation
 */
public final class DeviceInformationHelper extends BaseHelper {

    private DeviceInformationHelper() {

    }

    /**
     * Whether the item is a state item
     *
     * @return true
     */
    public static boolean isStateItem() {

        return true;
    }

    /**
     * Whether the item is a historical item
     *
     * @return false
     */
    public static boolean isHistoricalItem() {

        return false;
    }

    /**
     * Required keys are productName, model, manufacturer and brand in device; cpu, totalRamSize,
     * board, hasExternalMemory and display in hardware; and osType and osVersion in software.
     * phoneNumber, hardwareName, totalStorageSize and sensors are optional, and an absent optional
     * key leaves the item's current value in place.
     */
    public static void fromJson(final Item item, final String jsonValue) {
        JSONObject dataObject;
        JSONObject deviceObject;
        JSONObject hardwareObject;
        JSONObject softwareObject;
        JSONObject displayObject;
        JSONArray sensorObject;
        DeviceInformation deviceinformation;

        if (item instanceof DeviceInformation) {
            deviceinformation = (DeviceInformation) item;
            try {
                dataObject = new JSONObject(jsonValue);
                deviceObject = dataObject.getJSONObject("device");
                deviceinformation.setProductName(deviceObject.getString("productName"));
                deviceinformation.setModel(deviceObject.getString("model"));
                deviceinformation.setManufacturer(deviceObject.getString("manufacturer"));
                deviceinformation.setBrand(deviceObject.getString("brand"));
                if (deviceObject.has("phoneNumber")) {
                    deviceinformation.setPhoneNumber(deviceObject.getString("phoneNumber"));
                }

                hardwareObject = dataObject.getJSONObject("hardware");
                deviceinformation.setCpu(hardwareObject.getString("cpu"));
                deviceinformation.setTotalRamSize(hardwareObject.getDouble("totalRamSize"));
                deviceinformation.setBoard(hardwareObject.getString("board"));
                deviceinformation.setHasExternalMemory(hardwareObject.getBoolean("hasExternalMemory"));
                displayObject = hardwareObject.getJSONObject("display");
                // valueOf needs the exact constant name; an unknown name throws
                // IllegalArgumentException directly rather than through the JSON catch.
                deviceinformation.setNaturalOrientation(NaturalOrientation.valueOf(displayObject.getString("naturalOrientation")));
                deviceinformation.setHeight(displayObject.getInt("height"));
                deviceinformation.setDensity(displayObject.getInt("density"));
                // size is read as a double and narrowed to float, so extra precision is lost; for
                // example 5.123456789 becomes about 5.123457.
                deviceinformation.setSize((float) displayObject.getDouble("size"));
                deviceinformation.setWidth(displayObject.getInt("width"));
                if (hardwareObject.has("hardwareName")) {
                    deviceinformation.setHardwareName(hardwareObject.getString("hardwareName"));
                }
                if (hardwareObject.has("totalStorageSize")) {
                    deviceinformation.setTotalStorageSize(hardwareObject.getDouble("totalStorageSize"));
                }

                softwareObject = dataObject.getJSONObject("software");
                deviceinformation.setOsType(softwareObject.getString("osType"));
                deviceinformation.setOsVersion(softwareObject.getString("osVersion"));
                // sensors sits at the top level, beside device, hardware and software, not inside
                // hardware.
                if (dataObject.has("sensors")) {
                    sensorObject = dataObject.getJSONArray("sensors");
                    // A present sensors key replaces the whole sensor list, and an empty array
                    // gives an empty list.
                    List<Sensor> sensors = new ArrayList<Sensor>();
                    for (int i = 0; i < sensorObject.length(); i++) {
                        JSONObject jsonObject = sensorObject.getJSONObject(i);
                        // type is required for each sensor; name is optional.
                        if (!jsonObject.has("type")) {
                            throw new IllegalArgumentException("Type of sensor not specified");
                        }
                        Sensor sensor = new Sensor(jsonObject.getString("type"));
                        if (jsonObject.has("name")) {
                            sensor.setName(jsonObject.getString("name"));
                        }
                        sensors.add(sensor);
                    }
                    deviceinformation.setSensorsInformation(sensors);
                }

            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }

        } else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }
    }

    /**
     * Serializes the item, throwing IllegalArgumentException at the first required field that is
     * null or negative. Checks run in device, hardware, display, software order.
     */
    public static String toJson(final Item item) {
        if (item instanceof DeviceInformation) {
            JSONObject dataObject = new JSONObject();
            DeviceInformation devinfo = (DeviceInformation) item;

            JSONObject deviceJson = new JSONObject();
            JSONObject hardwareJson = new JSONObject();
            JSONObject softwareJson = new JSONObject();
            JSONObject displayJson = new JSONObject();

            try {
                if (devinfo.getProductName() != null) {
                    deviceJson.put("productName", devinfo.getProductName());
                } else {
                    throw new IllegalArgumentException("Device Product name does not exist");
                }

                if (devinfo.getModel() != null) {
                    deviceJson.put("model", devinfo.getModel());
                } else {
                    throw new IllegalArgumentException("Device Model does not exist");
                }

                if (devinfo.getManufacturer() != null) {
                    deviceJson.put("manufacturer", devinfo.getManufacturer());
                } else {
                    throw new IllegalArgumentException("Device Manufactuer does not exist");
                }

                if (devinfo.getBrand() != null) {
                    deviceJson.put("brand", devinfo.getBrand());
                } else {
                    throw new IllegalArgumentException("Device Brand does not exist");
                }

                // Written without a check: org.json's put with a null value removes the key, so a
                // missing number is left out, matching the optional read in fromJson.
                deviceJson.put("phoneNumber", devinfo.getPhoneNumber());

                if (devinfo.getCpu() != null) {
                    hardwareJson.put("cpu", devinfo.getCpu());
                } else {
                    throw new IllegalArgumentException("Invalid Hardware CPU");
                }

                // Zero passes; a negative RAM size aborts serialization.
                if (devinfo.getTotalRamSize() >= 0) {
                    // The value goes through NumberFormatter.roundValue before it is written.
                    hardwareJson.put("totalRamSize", NumberFormatter.roundValue(devinfo.getTotalRamSize()));
                } else {
                    throw new IllegalArgumentException("Invalid Hardware RAM size");
                }

                if (devinfo.getBoard() != null) {
                    hardwareJson.put("board", devinfo.getBoard());
                } else {
                    throw new IllegalArgumentException("Invalid Hardware Board");
                }

                hardwareJson.put("hasExternalMemory", devinfo.hasExternalMemory());
                // As with phoneNumber, a null hardwareName leaves the key out.
                hardwareJson.put("hardwareName", devinfo.getHardwareName());
                // Unlike RAM size, a negative storage size is not an error: the key is only
                // omitted, which fromJson accepts as optional.
                if (devinfo.getTotalStorageSize() >= 0) {
                    hardwareJson.put("totalStorageSize", NumberFormatter.roundValue(devinfo.getTotalStorageSize()));
                }

                if (devinfo.getNaturalOrientation() != null) {
                    // The enum is stored directly, and fromJson reads it back as text through
                    // NaturalOrientation.valueOf.
                    displayJson.put("naturalOrientation", devinfo.getNaturalOrientation());
                } else {
                    throw new IllegalArgumentException("Invalid Display natural orientation");
                }

                if (devinfo.getHeight() >= 0) {
                    displayJson.put("height", devinfo.getHeight());
                } else {
                    throw new IllegalArgumentException("Invalid Display height");
                }

                if (devinfo.getDensity() >= 0) {
                    displayJson.put("density", devinfo.getDensity());
                } else {
                    throw new IllegalArgumentException("Invalid Display density");
                }

                if (devinfo.getSize() >= 0) {
                    displayJson.put("size", NumberFormatter.roundValue(devinfo.getSize()));
                } else {
                    throw new IllegalArgumentException("Invalid Display size");
                }

                if (devinfo.getWidth() >= 0) {
                    displayJson.put("width", devinfo.getWidth());
                } else {
                    throw new IllegalArgumentException("Invalid Display width");
                }
                // display is nested inside hardware, which is where fromJson looks for it.
                hardwareJson.put("display", displayJson);

                if (devinfo.getOsType() != null) {
                    softwareJson.put("osType", devinfo.getOsType());
                } else {
                    throw new IllegalArgumentException("Invalid OS type");
                }

                if (devinfo.getOsVersion() != null) {
                    softwareJson.put("osVersion", devinfo.getOsVersion());
                } else {
                    throw new IllegalArgumentException("Invalid OS version");
                }

                // The three sections are attached only after every check above has passed.
                dataObject.put("device", deviceJson);
                dataObject.put("hardware", hardwareJson);
                dataObject.put("software", softwareJson);
                // A null sensor list omits the key, so fromJson leaves sensors unchanged. A null
                // sensor name is dropped by put.
                if (devinfo.getSensorsInformation() != null) {
                    JSONArray sensorsJson = new JSONArray();
                    for (Sensor sensor : devinfo.getSensorsInformation()) {
                        JSONObject sensorJson = new JSONObject();
                        sensorJson.put("type", sensor.getType());
                        sensorJson.put("name", sensor.getName());
                        sensorsJson.put(sensorJson);
                    }
                    dataObject.put("sensors", sensorsJson);
                }

            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());
            }
            return dataObject.toString();

        }

        throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
    }
}

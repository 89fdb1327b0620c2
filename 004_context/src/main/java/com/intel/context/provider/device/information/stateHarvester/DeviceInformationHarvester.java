package com.intel.context.provider.device.information.stateHarvester;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import com.intel.context.Type;
import com.intel.context.common.ConvertUtils;
import com.intel.context.item.DeviceInformationItem;
import com.intel.context.provider.IProviderPublisher;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class collects information about the Platform and install this
 * information in the ContextSDK datastore.
 *
 */
public class DeviceInformationHarvester extends BroadcastReceiver{

    private Context mContext;
    private IProviderPublisher mPublisher;
    private String  TAG = DeviceInformationHarvester.class.getName();


    private static final int SENSOR_TYPE_GRAVITY = 9;
    /** Constant that represents 3d linear acceleration.*/
    private static final int SENSOR_TYPE_LINEAR_ACCELERATION = 10;
    /** Constant that represents 3d rotation vector data.*/
    private static final int SENSOR_TYPE_ROTATION_VECTOR = 11;
    /** Constant that represents relative humidity.*/
    private static final int SENSOR_TYPE_RELATIVE_HUMIDITY = 12;
    /** Constant that represents ambient temperature.*/
    private static final int SENSOR_TYPE_AMBIENT_TEMPERATURE = 13;


    /**
     * Static and shared by all instances, with sensor type codes 1 to 13 as keys. Each constructor
     * puts the same pairs again, which leaves the map unchanged.
     */
    private static final SparseArray<String> eventsHasMap = new SparseArray<String>();


    public DeviceInformationHarvester(Context context, IProviderPublisher publisher) {

        eventsHasMap.put(1, "Accelerometer");
        eventsHasMap.put(2, "Magnetic Field");
        eventsHasMap.put(3, "Orientation");
        eventsHasMap.put(4, "Gyroscope");
        eventsHasMap.put(5, "Light");
        eventsHasMap.put(6, "Pressure");
        eventsHasMap.put(7, "Temperature");
        eventsHasMap.put(8, "Proximity");
        eventsHasMap.put(9, "Gravity");
        eventsHasMap.put(10, "Linear Acceleration");
        eventsHasMap.put(11, "Rotation Vector");
        eventsHasMap.put(12, "Relative Humidity");
        eventsHasMap.put(13, "Ambient Temperature");

        this.mContext = context;
        this.mPublisher = publisher;
    }


   /**
    * Method that will get full information  of the Device harvester
    */

    public void getFullDeviceInformation(){
        // With no publisher, nothing is gathered or published.
        if(mPublisher != null) {
            DeviceInformationItem deviceState = new DeviceInformationItem();

            // Each step fills its own fields of the same item. The item is published once, after
            // all of them have run.
            getDeviceInformation(deviceState);
            getHardwareInformation(deviceState);
            getSoftwareInformation(deviceState);
            getDisplayInformation(deviceState);
            getSensorsInformation(deviceState);

            mPublisher.updateState(Type.DEVICE_INFORMATION, deviceState);
        }
    }

    /**
     * Method to retrieve the main information of device.
     *
     * @param deviceState
     */

    public void getDeviceInformation(DeviceInformationItem deviceState) {

        // On the first harvest this runs inside start's try block, so any failure here makes start
        // throw.
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        deviceState.setManufacturer( Build.MANUFACTURER );
        deviceState.setModel(Build.MODEL);
        deviceState.setProductName(Build.PRODUCT);
        deviceState.setBrand(Build.BRAND);
        deviceState.setPhoneNumber(tm.getLine1Number());
    }

    /**
     * Method to retrieve the hardware information of device.
     *
     * @param deviceState
     */

    public void getHardwareInformation(DeviceInformationItem deviceState) {

        deviceState.setCpu(Build.CPU_ABI);
        deviceState.setBoard(Build.BOARD);
        deviceState.setHardwareName(Build.HARDWARE);
        // This is the total physical memory of the device, not its free memory.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        deviceState.setTotalRamSize(ConvertUtils.bytesToMb(memoryInfo.totalMem));
        deviceState.setHasExternalMemory(hasExternalMemoryAvailable());
        // Storage size is set only when external storage is mounted. Otherwise the item keeps its
        // default.
        if(deviceState.hasExternalMemory()) {
            deviceState.setTotalStorageSize(getTotalExternalMemorySize());
        }
    }

    /**
     * Method to retrieve the software information of device.
     *
     */

    public void getSoftwareInformation(DeviceInformationItem deviceState) {

        deviceState.setOsVersion(Build.VERSION.RELEASE);
        deviceState.setOsType("Android");
    }


    /**
     * Method to retrieve the sensors information of the device
     *
     */

    private void getSensorsInformation(DeviceInformationItem deviceState) {
        List<Sensor> sensors;
        SensorManager sManager = (SensorManager)mContext
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = sManager.getSensorList(Sensor.TYPE_ALL);
        try {

            JSONArray sensorsArray = new JSONArray();

            // The whole array is built before it is stored, so a JSONException leaves the sensors
            // field unset rather than partly filled.
            for (Sensor localSensor : sensors) {
                JSONObject sensorObject = new JSONObject();
                // Get data from sensor
                sensorObject.put("type", eventsHasMap.get(localSensor.getType()));
                sensorObject.put("name", localSensor.getName());
                //Adding sensor to JSON Array
                sensorsArray.put(sensorObject);
            }
            deviceState.setSensorsInformation(sensorsArray);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Method to retrieve the display information of the device
     *
     */

    @SuppressWarnings("deprecation")
    private void getDisplayInformation(DeviceInformationItem deviceState) {
        int width, height;
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);

        // Pixels divided by dpi give inches per side. For example, 1080/440 = 2.45 and 1920/440 =
        // 4.36, so the diagonal is sqrt(6.03 + 19.04), about 5.0. The int is divided by a float
        // dpi, so nothing is truncated.
        width = localDisplayMetrics.widthPixels;
        height = localDisplayMetrics.heightPixels;

        // Getting the screen diagonal size in inches
        double screenDensity = Math.sqrt(Math.pow(width/localDisplayMetrics.xdpi, 2)
                + Math.pow(height/localDisplayMetrics.ydpi, 2));

        // Format with a 1 decimal place precision
        String displayInches = String.format(Locale.US, "%.1f", screenDensity);

        deviceState.setWidth(width);
        deviceState.setHeight(height);
        // Locale.US guarantees a '.' separator, which parseFloat needs. A comma-decimal locale
        // would make it throw.
        deviceState.setSize(Float.parseFloat(displayInches));
        deviceState.setDensity(localDisplayMetrics.densityDpi);
        deviceState.setNaturalOrientation(getNatualScreenOrientation(windowManager));
    }


    /**
     * Method to retrieve the display orientation of the device
     *
     */

    private String getNatualScreenOrientation(WindowManager windowManager) {
        Configuration config = mContext.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();


        // Rotation is measured from the natural orientation. At 0 or 180 degrees the current
        // orientation is the natural one, and at 90 or 270 it is the opposite. Every other
        // combination, including an undefined orientation, yields PORTRAIT.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE
                || (rotation  == Surface.ROTATION_90 || rotation  == Surface.ROTATION_270)
                && config.orientation  == Configuration.ORIENTATION_PORTRAIT) {

            return "LANDSCAPE";
        } else {

            return "PORTRAIT";
        }
    }


    /**
     * Method to check if the device has external memory
     *
     */

    private boolean hasExternalMemoryAvailable(){
        // Only a read-write mount counts. A read-only mount and every other state report no
        // external memory.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }



    /**
     * Method to get information about the total internal memory available
     *
     */

    private float getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The product is taken in long so large partitions do not overflow int. For example, 4096
        // bytes times 3,000,000 blocks is 12,288,000,000 bytes.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return ConvertUtils.bytesToMb(blockSize * totalBlocks);
    }


    /**
     * Method to get information about the total external memory available
     *
     */

    private float getTotalExternalMemorySize() {
        // The state is read again because it can change after the earlier check. 0 is returned
        // when storage is not mounted.
        if (hasExternalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return ConvertUtils.bytesToMb(blockSize * totalBlocks);
        } else {
            return 0;
        }
    }




    @Override
    public void onReceive(Context arg0, Intent arg1) {
        // Any matching broadcast triggers a full re-harvest and publish. The intent's contents are
        // not inspected.
        this.getFullDeviceInformation();
    }


}

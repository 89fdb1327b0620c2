/*
 * Gathers a snapshot of the device and publishes it as one DeviceInformation item. The snapshot
 * covers build identifiers, phone number, CPU and board, total RAM, external storage size, screen
 * size and density, natural orientation and the sensor list. publishDeviceInfo does all the work
 * and is called both by the provider at start and from onReceive on each broadcast. Nothing is
 * gathered or published when the publisher is null, and sensors are left out for model names that
 * match the emulator checks.
 */
package com.intel.context.provider.deviceinfo;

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

import com.google.gson.Gson;
import com.intel.context.util.SizeConverter;
import com.intel.context.item.DeviceInformation;
import com.intel.context.item.deviceinformation.Device;
import com.intel.context.item.deviceinformation.Display;
import com.intel.context.item.deviceinformation.Hardware;
import com.intel.context.item.deviceinformation.NaturalOrientation;
import com.intel.context.item.deviceinformation.Software;
import com.intel.context.provider.IProviderPublisher;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class in charge of device information technical data.
 * 
 */
public class DeviceInformationReceiver extends BroadcastReceiver {

    /**
     * Maps sensor type constants to readable names. collectSensors reports any type missing from
     * this table as "unknown".
     */
    private static final SparseArray<String> SENSOR_NAMES = new SparseArray<String>();
    private String tag = DeviceInformationReceiver.class.getName();
    private Context context;
    private IProviderPublisher publisher;

    static {
        SENSOR_NAMES.put(Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        SENSOR_NAMES.put(Sensor.TYPE_MAGNETIC_FIELD, "Magnetic Field");
        SENSOR_NAMES.put(Sensor.TYPE_ORIENTATION, "Orientation");
        SENSOR_NAMES.put(Sensor.TYPE_GYROSCOPE, "Gyroscope");
        SENSOR_NAMES.put(Sensor.TYPE_LIGHT, "Light");
        SENSOR_NAMES.put(Sensor.TYPE_PRESSURE, "Pressure");
        SENSOR_NAMES.put(Sensor.TYPE_TEMPERATURE, "Temperature");
        SENSOR_NAMES.put(Sensor.TYPE_PROXIMITY, "Proximity");
        SENSOR_NAMES.put(Sensor.TYPE_GRAVITY, "Gravity");
        SENSOR_NAMES.put(Sensor.TYPE_LINEAR_ACCELERATION, "Linear Acceleration");
        SENSOR_NAMES.put(Sensor.TYPE_ROTATION_VECTOR, "Rotation Vector");
        SENSOR_NAMES.put(Sensor.TYPE_RELATIVE_HUMIDITY, "Relative Humidity");
        SENSOR_NAMES.put(Sensor.TYPE_AMBIENT_TEMPERATURE, "Ambient Temperature");
    }

    /**
     * Default class constructor, sets initial values.
     * 
     * @param context Current application context
     * @param publisher Current publisher for this provider.
     */
    public DeviceInformationReceiver(Context context, IProviderPublisher publisher) {
        this.context = context;
        this.publisher = publisher;
    }

    /**
     * Collects and publishes the device technical information.
     */
    public final void publishDeviceInfo() {

        // Without a publisher there is no one to receive the snapshot, so nothing is gathered at
        // all.
        if (publisher != null) {

            // The setters below fill in every value.
            DeviceInformation deviceInfo = new DeviceInformation(new Device(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.BRAND),
                    new Hardware(0, Build.CPU_ABI, Build.BOARD, false, new Display(NaturalOrientation.PORTRAIT, 0, 0, 0, 0)),
                    new Software("Android", Build.VERSION.RELEASE));
            // getLine1Number needs the phone state permission that DeviceProvider checks before
            // this runs.
            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

            deviceInfo.setManufacturer(Build.MANUFACTURER);
            deviceInfo.setModel(Build.MODEL);
            deviceInfo.setProductName(Build.PRODUCT);
            deviceInfo.setBrand(Build.BRAND);
            deviceInfo.setPhoneNumber(telephonyManager.getLine1Number());

            deviceInfo.setCpu(Build.CPU_ABI);
            deviceInfo.setBoard(Build.BOARD);
            deviceInfo.setHardwareName(Build.HARDWARE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
            // totalMem is in bytes and is stored in megabytes.
            deviceInfo.setTotalRamSize(SizeConverter.bytesToMb(memInfo.totalMem));
            deviceInfo.setHasExternalMemory(isExternalStorageMounted());

            // The mount state is read again inside, so the storage size stays 0 if the storage was
            // unmounted between the two checks. When no external storage is mounted, the size is
            // never set.
            if (deviceInfo.hasExternalMemory()) {
                float extTotalSize = 0.0f;

                if (isExternalStorageMounted()) {
                    File path = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(path.getPath());
                    // Total size is block size times block count. For example, 4096-byte blocks
                    // times 1000000 blocks gives 4096000000 bytes before conversion.
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    extTotalSize = SizeConverter.bytesToMb(blockSize * totalBlocks);
                }

                deviceInfo.setTotalStorageSize(extTotalSize);
            }

            deviceInfo.setOsVersion(Build.VERSION.RELEASE);
            deviceInfo.setOsType("Android");

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // Pixels divided by dots per inch give physical inches, and the diagonal follows from
            // Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0, a diagonal of
            // about 4.59, formatted as "4.6".
            double dipWidth = screenWidth / metrics.xdpi;
            double dipHeight = screenHeight / metrics.ydpi;
            double screenDiagonal = Math.sqrt(Math.pow(dipWidth, 2) + Math.pow(dipHeight, 2));
            // Locale.US forces a dot as the decimal separator so Float.parseFloat can read the
            // string back; a comma locale would make the parse fail.
            String dipDiagonal = String.format(Locale.US, "%.1f", screenDiagonal);
            deviceInfo.setWidth(screenWidth);
            deviceInfo.setHeight(screenHeight);
            deviceInfo.setSize(Float.parseFloat(dipDiagonal));
            deviceInfo.setDensity(metrics.densityDpi);

            Configuration config = context.getResources().getConfiguration();
            // Landscape at rotation 0 or 180, or portrait at 90 or 270, means the device is
            // naturally landscape, e.g. a tablet reporting landscape at ROTATION_0. Any other
            // combination is treated as portrait.
            int rotation = wm.getDefaultDisplay().getRotation();

            // Search for the natural position of the device
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                deviceInfo.setNaturalOrientation(NaturalOrientation.LANDSCAPE);
            } else {
                deviceInfo.setNaturalOrientation(NaturalOrientation.PORTRAIT);
            }

            // Any model name containing lowercase "sdk" is skipped, which also covers
            // "google_sdk".
            if (!(Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK") || Build.MODEL.contains("sdk"))) {
                collectSensors(deviceInfo);
            }

            // Each call publishes a freshly built item, even when nothing has changed since the
            // last one.
            publisher.updateState(deviceInfo);
        }
    }

    /**
     * Collects the sensors information into a device information instance,
     * called a DeviceInformation instance.
     * 
     * @param stateSnapshot The device information state instance being collected.
     */
    private void collectSensors(DeviceInformation stateSnapshot) {
        // Every sensor the manager lists is included, so several sensors of one type each get
        // their own entry.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

        try {
            JSONArray sensors = new JSONArray();
            for (Sensor sensor : sensorList) {
                JSONObject sensorInfo = new JSONObject();
                String type = SENSOR_NAMES.get(sensor.getType());

                if (type == null) {
                    type = "unknown";
                }

                sensorInfo.put("type", type);
                sensorInfo.put("name", sensor.getName());
                sensors.put(sensorInfo);
            }

            // The item's sensors read the same "type" and "name" keys.
            stateSnapshot.setSensorsInformation(Arrays.asList(new Gson().fromJson(sensors.toString(),
                    com.intel.context.item.deviceinformation.Sensor[].class)));
        } catch (JSONException ex) {
            // On a JSON error the sensor information is simply left unset, and the rest of the
            // snapshot is still published.
            Log.e(tag, ex.getMessage());
        }
    }

    /**
     * Returns whether the primary external storage is mounted or not.
     * 
     * @return True if the primary external storage is mounted.
     */
    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as absent.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The intent contents are ignored; each broadcast triggers a full new collection and publish.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Providing the updated memory state.
        publishDeviceInfo();
    }
}

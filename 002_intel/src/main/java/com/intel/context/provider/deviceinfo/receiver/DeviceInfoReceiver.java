/*
 * Collects a snapshot of the device and hands it to the publisher as a DeviceInformation item. The
 * snapshot covers build and telephony identifiers, external storage size, total RAM, screen size
 * and natural orientation, the OS release and, on non-emulator models, the sensor list. The owner
 * calls publishDeviceInfo directly, and onReceive calls it again for each broadcast the receiver
 * is registered for. Sensor type codes are translated through a static name table that the
 * constructor fills.
 */
package com.intel.context.provider.deviceinfo.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Surface;
import android.view.WindowManager;

import com.intel.context.item.DeviceInformation;
import com.intel.context.item.deviceinformation.Device;
import com.intel.context.item.deviceinformation.Display;
import com.intel.context.item.deviceinformation.Hardware;
import com.intel.context.item.deviceinformation.NaturalOrientation;
import com.intel.context.item.deviceinformation.Sensor;
import com.intel.context.item.deviceinformation.Software;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.util.SizeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gets information about the device.
 */

public class DeviceInfoReceiver extends BroadcastReceiver {
    /**
     * Static, so every instance shares it; it is keyed by android.hardware.Sensor type codes.
     */
    private static final SparseArray<String> sensorTypeNames = new SparseArray<>();

    private Context context;
    private IProviderPublisher publisher;

    /**
     * Refilling the table on each construction only overwrites the same keys with the same names.
     */
    public DeviceInfoReceiver(final Context context, final IProviderPublisher publisher) {
        // map the sensor types to readable names
        sensorTypeNames.put(android.hardware.Sensor.TYPE_ACCELEROMETER, "Accelerometer");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_MAGNETIC_FIELD, "Magnetic Field");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_ORIENTATION, "Orientation");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_GYROSCOPE, "Gyroscope");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_LIGHT, "Light");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_PRESSURE, "Pressure");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_TEMPERATURE, "Temperature");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_PROXIMITY, "Proximity");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_GRAVITY, "Gravity");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_LINEAR_ACCELERATION, "Linear Acceleration");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_ROTATION_VECTOR, "Rotation Vector");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY, "Relative Humidity");
        sensorTypeNames.put(android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE, "Ambient Temperature");

        this.context = context;
        this.publisher = publisher;
    }

    /**
     * Get the information from the device and stores data into the DeviceInformation object.
     */
    public final void publishDeviceInfo() {
        // With a null publisher, nothing is gathered or published.
        if (publisher != null) {
            // Get all the device information
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            DeviceInformation deviceInfo;

            Device device = new Device(Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.BRAND);
            // The phone number comes from the telephony service, which may require the phone-state
            // permission that DeviceInfoProvider.start checks.
            device.setPhoneNumber(tm.getLine1Number());

            String cpuArchitecture = Build.CPU_ABI;
            String board = Build.BOARD;
            final boolean externalStorageMounted = isExternalStorageMounted();
            double sdCardSize = 0;
            double internalRamSize = 0;

            // The size stays 0 when storage is not mounted, including when it is mounted
            // read-only.
            if (externalStorageMounted) {
                if (isExternalStorageMounted()) {
                    final File sdcardPath = Environment.getExternalStorageDirectory();
                    StatFs stat = new StatFs(sdcardPath.getPath());
                    final long blockSize = stat.getBlockSize();
                    final long totalBlocks = stat.getBlockCount();
                    // Both factors are long, so block count times block size does not overflow for
                    // volumes above 2 GB before bytesToMb converts it.
                    sdCardSize = SizeConverter.bytesToMb(totalBlocks * blockSize);
                }
            }

            final String hardwareName = Build.HARDWARE;

            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // The total physical memory is what gets stored as the total RAM size.
            internalRamSize = SizeConverter.bytesToMb(memoryInfo.totalMem);

            final DisplayMetrics metrics = new DisplayMetrics();
            final WindowManager wm;

            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            final int width = metrics.widthPixels;
            final int height = metrics.heightPixels;
            // Pixels divided by dots per inch give inches. For example, 1080 x 1920 at 440 dpi
            // gives 2.45 by 4.36 inches, a diagonal of about 5.007, which is formatted as "5.0".
            final float widthInches = width / metrics.xdpi;
            final float heightInches = height / metrics.ydpi;
            final double diagonalInInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            // Locale.US forces a dot separator so that Float.parseFloat below can read the string;
            // the round trip rounds the size to one decimal.
            final String screenSize = String.format(Locale.US, "%.1f", diagonalInInches);

            NaturalOrientation naturalOrientation = NaturalOrientation.PORTRAIT;
            final int orientation = wm.getDefaultDisplay().getRotation();
            final Configuration configuration = context.getResources().getConfiguration();
            // A quarter-turn rotation with a portrait configuration, or a zero or half-turn
            // rotation with a landscape configuration, means the unrotated device is landscape.
            // For example, rotation 0 with a landscape configuration yields LANDSCAPE, while
            // rotation 90 with a landscape configuration stays PORTRAIT.
            if (((orientation == Surface.ROTATION_90) || (orientation == Surface.ROTATION_270))
                    && (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    || (((orientation == Surface.ROTATION_0) || (orientation == Surface.ROTATION_180))
                        && (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE))) {
                naturalOrientation = NaturalOrientation.LANDSCAPE;
            }

            Display displayInformation = new Display(naturalOrientation, height, metrics.densityDpi,
                    Float.parseFloat(screenSize), width);
            Hardware hardwareInformation = new Hardware(sdCardSize, cpuArchitecture, board,
                    externalStorageMounted, displayInformation);

            hardwareInformation.setHardwareName(hardwareName);
            hardwareInformation.setTotalRamSize(internalRamSize);

            final Software softwareInformation = new Software("Android", Build.VERSION.RELEASE);
            deviceInfo = new DeviceInformation(device, hardwareInformation, softwareInformation);

            // These are substring checks on the model name, so any model containing "sdk" also
            // skips sensor collection and leaves the sensors unset.
            if (!Build.MODEL.contains("google_sdk") && !Build.MODEL.contains("Emulator")
                    && !Build.MODEL.contains("Android SDK")
                    && !Build.MODEL.contains("sdk")) {
                deviceInfo.setSensorsInformation(collectSensors());
            }

            // Each call sends one complete snapshot; nothing is cached between calls.
            publisher.updateState(deviceInfo);
        }
    }

    /**
     * Retrieves all of the available sensors.
     *
     * @return list of the available sensors
     */
    private List<Sensor> collectSensors() {
        final SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        final List<android.hardware.Sensor> deviceSensors =
                mSensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL);
        final List<Sensor> list = new ArrayList<>();
        // Produces one Sensor item per hardware sensor, in the order the sensor service lists
        // them.
        for (final android.hardware.Sensor sensor : deviceSensors) {
            String sensorType = sensorTypeNames.get(sensor.getType());
            if (sensorType == null) {
                // Types missing from the name table are reported as "unknown", with the hardware
                // name still set.
                sensorType = "unknown";
            }

            final Sensor sensorItem = new Sensor(sensorType);
            sensorItem.setName(sensor.getName());
            list.add(sensorItem);
        }

        return list;
    }

    /**
     * Method to check if exists SDCard.
     *
     * @return true, if is external storage mounted
     */
    private static boolean isExternalStorageMounted() {

        // check if there is sdcard

        final String state = Environment.getExternalStorageState();

        // if sdcard exists
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Only the fully mounted, read-write state counts; states such as read-only or removed
            // return false.
            return true;
        }

        return false;
    }

    /**
     * Publishes the device information whenever a broadcast is received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and the broadcast's context are ignored; the context and publisher given to
        // the constructor are used.
        publishDeviceInfo();
    }
}

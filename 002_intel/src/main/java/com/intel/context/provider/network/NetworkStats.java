package com.intel.context.provider.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Simple class to read the network statistics.
 */
public final class NetworkStats {

    private static final String TAG = NetworkStats.class.getSimpleName();

    private NetworkStats() {
    }

    /**
     * Gets the received bytes of all non-loopback adapters.
     *
     * @return the value
     */
    public static long getRxBytes() {
        return readTotalStats("rx_bytes");
    }

    /**
     * Gets the transmitted bytes of all non-loopback adapters.
     *
     * @return the value
     */
    public static long getTxBytes() {
        return readTotalStats("tx_bytes");
    }

    /**
     * Gets the system stats summed over all non-loopback adapters.
     *
     * @param statName the statistics file name
     * @return the value
     */
private static long readTotalStats(String statName) {
    long value = 0;

    // Enumerate the adapters
    String rootPath = "/sys/class/net/";
    // If this directory cannot be listed, the method returns 0 rather than failing.
    File net = new File(rootPath);
    String[] files = net.list();
    if (files != null && files.length > 0) {
        for (String file : files) {
            // Only the adapter named "lo" is skipped, ignoring case. An adapter whose statistics
            // file is missing or unparsable adds 0 instead of breaking the total.
            if (!file.equalsIgnoreCase("lo")) {
                String finalPath = rootPath + file + "/statistics/" + statName;
                long tempValue = readLongFromFile(finalPath);

                value += tempValue;
            }
        }
    }

    return value;
}

/**
 * Gets the system stats and convert it to long.
 *
 * @param fullPathName including stats name
 * @return the long value
 */
private static long readLongFromFile(String fullPathName) {
    BufferedReader buffReader = null;
    long value = 0;
    try {
        File targetFile = new File(fullPathName);
        if (targetFile.exists()) {
            buffReader = new BufferedReader(new FileReader(targetFile)); // 8K size
            // Only the first line is parsed, as a decimal long. An absent, empty or non-numeric
            // file yields 0, and the failure is logged, not thrown.
            String line = buffReader.readLine();
            if (line != null && line.length() > 0) {
                value = Long.valueOf(line);
            }
        }
    } catch (Exception exc) {
        Log.e(TAG, "readLongFromFile failed");
    } finally {
        if (buffReader != null) {
            try {
                buffReader.close();
            } catch (IOException exc) {
                Log.e(TAG, "readLongFromFile failed");
            }
        }
    }

    return value;
}


/**
* Returns the IP address, if available.
*
* @return the IP address
*/
public static String getIpAddress() {

    try {
        // Returns the first non-loopback address in enumeration order, of either address family,
        // so the text may be in IPv6 form. Returns null when there is none or enumeration fails.
        for (Enumeration<NetworkInterface> en = NetworkInterface
        .getNetworkInterfaces(); en.hasMoreElements();) {

            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    return inetAddress.getHostAddress().toString();
                }
            }
        }
    } catch (Exception exc) {
        Log.e(TAG, "getIpAddress failed");
    }

    return null;
}
}

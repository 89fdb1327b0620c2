package com.intel.aware.awareservice.client;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.intel.aware.awareservice.AwareService;
import com.intel.aware.awareservice.AwareService2;
import com.intel.common.SecureSettingsReader;

import java.util.Map;

public class AwareServiceLocator {

    private final Context context;
    private SecureSettingsReader idProvider;

    public static AwareService getAwareService() {
        try {
            // ServiceManager is a hidden platform API, reached through reflection
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "awareservice");
            if (binder == null) {
                return null;
            }
            return AwareService.AwareServiceStub.asInterface(binder);
        } catch (Throwable th) {
            Log.e("AwareServiceClient", "Failure get aware service");
            return null;
        }
    }

    /**
     * This uses the same lookup as getAwareService, under "awareservice2". It returns null when
     * nothing is registered or the lookup fails.
     */
    public static AwareService2 getAwareService2() {
        try {
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "awareservice2");
            if (binder == null) {
                return null;
            }
            return AwareService2.AwareService2Stub.asInterface(binder);
        } catch (Throwable th) {
            Log.e("AwareServiceClient", "Failure get aware service 2");
            return null;
        }
    }

    public static int mapFromFd(int fd, String className, Map bytes) {
        return new AwareServiceClientJni().mapFromFd(fd, className, bytes);
    }

    /**
     * This goes through the second JNI client and returns JSON instead of filling a map.
     */
    public static String mapJsonFromFd(int fd, String className) {
        return new AwareServiceClient2Jni().mapFdJson(fd, className);
    }

    /**
     * The android_id must be at least 15 characters, and one fixed value is rejected as well. Both
     * cases throw.
     */
    public String readDeviceId() throws Exception {
        String value = idProvider.getSecureString(context.getContentResolver(), "android_id");
        if (value == null || value.length() < 15) {
            throw new Exception("Device is not supported");
        } else if (value.equals("9774d56d682e549c")) {
            throw new Exception("Device is not supported");
        }

        return value;
    }

    public AwareServiceLocator(Context context) {
        this.context = context;
        idProvider = new SecureSettingsReader();
    }
}

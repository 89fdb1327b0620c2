/*
 * Hosts the on-device context providers as an Android Service that is both started and bound. The
 * static startService prepares DataLooper and either reuses a bound connection or starts and binds
 * the service; onCreate then records the static instance, obtains the StateManager, creates a
 * ProviderManager, copies native libraries out of the assets once per process and enables the
 * device information provider. Provider calls are forwarded to the ProviderManager, and onDestroy
 * disables every provider and clears the references. Static fields share the connection, instance
 * and application context across callers, and startService and stopService are synchronized on the
 * class.
 */
package com.intel.context.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.context.action.DefaultActionRouter;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.provider.ProviderManager;
import com.intel.context.provider.cxx.cdf.NativeLayerAccess;
import com.intel.context.statemanager.StateManager;
import com.intel.context.statemanager.StateManagerApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class LocalService extends Service implements ILocalService {
    private static final String TAG = LocalService.class.getName();

    /** Local service connection handler */
    private static LocalServiceConnection connection = null;

    /** Service singleton instance */
    private static ILocalService instance = null;

    /** Hosting service application context */
    private static Context appContext = null;

    /** Flag to decide to load native libs at first time */
    private static boolean nativeLoadPending = true;

    /** Holds a reference to the state manager instance */
    private StateManagerApi stateManager = null;

    /** Holds a reference to the Context provider registry */
    private ProviderManager providerRegistry;

    /**
     * Starts local service and reserves resources. stopService must be used to unbind resources and stop
     * service
     * 
     * @param context context
     * @param callback will be called on success or error
     * @return true if started, false otherwise
     */
    public static synchronized boolean startService(final Context context,
            final ServiceCallback callback) {
        // The context is stored before DataLooper is initialized, so it is kept even when startup
        // fails and false is returned.
        appContext = context;

        if (!DataLooper.init(context.getApplicationContext(),
                0, 0)) {
            Log.e(TAG, "Local Service failed");
            return false;
        }

        // When a connection is already bound the callback receives the existing service at once
        // and no second bind happens.
        if (connection != null && connection.isBound()) {
            callback.onSuccess(connection.getService());
            return true;
        }

        connection = new LocalServiceConnection(callback);

        Intent intent = new Intent(context, LocalService.class);

        // Starting the service before binding keeps it alive after clients unbind, until
        // stopService stops it; the result is whatever bindService reports.
        context.startService(intent);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Frees resources and stops local service */
    public static synchronized void stopService(final Context context) {
        // Both unbind and stop are needed because startService both started and bound the service;
        // with no connection the call does nothing, so a second call is harmless.
        if (connection != null) {
            context.unbindService(connection);
            context.stopService(new Intent(context, LocalService.class));
            connection = null;
        }
    }

    @Override
    public final synchronized void enableProvider (final ContextType type, final Bundle settings)
            throws ProviderEnableException, ContextProviderException {

        providerRegistry.enable(getApplicationContext(), type, settings);
    }

    @Override
    public final synchronized void disableProvider(final ContextType type)
            throws ContextProviderException {
        providerRegistry.disable(type);
    }

    @Override
    public final synchronized void disableProviders() throws ContextProviderException {
        providerRegistry.disableAll();
    }

    @Override
    public final synchronized boolean isProvidersRunning() {
        return providerRegistry.anyProviderRunning();
    }

    @Override
    public final synchronized boolean isProviderRunning(final ContextType type) {
        return providerRegistry.isRunning(type);
    }

    @Override
    public final synchronized StateManagerApi getStateManager() {
        return stateManager;
    }

    /**
     * Retrieves service instance if already exists
     *
     * @return instance
     */
    public static ILocalService getInstance() {
        return instance;
    }

    /**
     * Returns application context
     *
     * @return context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /** Service binder */
    private final IBinder binder = new LocalBinder();

    /**
     * Override to handle clients binding and return the service binder
     *
     * @param intent  intent
     * @return service binder
     */
    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The instance is set first because copyNativeLibrary loads assets through
        // instance.getClass().
        instance = this;

        //create state manager
        stateManager = StateManager.getInstance();

        //create provider registry
        providerRegistry = new ProviderManager(getApplicationContext(),
                DefaultActionRouter.getInstance());

        // nativeLoadPending is static, so the copy runs only for the first onCreate in the process
        // and is not retried later, even when a copy or the native init failed.
        if (nativeLoadPending) {
            List<String> aliases = ProviderManager.getAliases(Build.CPU_ABI);

            for (String alias : aliases) {
                // Each alias is expected to contain .so; the suffix is cut off here, for example
                // libfoo.so becomes libfoo, and copyNativeLibrary adds it back to the output file
                // name.
                copyNativeLibrary(getApplicationContext(), alias.substring(0, alias.indexOf(".so")));
            }

            // On x86 three more libraries are copied before NativeLayerAccess.init; a link failure
            // there is only logged and service creation continues.
            if (Build.CPU_ABI.equals("x86")) {
                copyNativeLibrary(getApplicationContext(), "libcu");
                copyNativeLibrary(getApplicationContext(), "libcfcommon");
                copyNativeLibrary(getApplicationContext(), "libnativewrapper");
                try {
                    NativeLayerAccess.init(getApplicationContext());
                } catch (UnsatisfiedLinkError e) {
                    Log.e(TAG, "Unable to load native libraries: libcu libcfcommon libnativewrapper");
                }
            }
            nativeLoadPending = false;
        }
        // The device information provider is enabled with null settings on every creation; any
        // failure is logged and does not stop the service.
        try {
            enableProvider(ContextType.DEVICE_INFORMATION, null);
        } catch (Exception e) {
            Log.e(TAG, "Error enabling DEVICE_INFORMATION provider");
        }
    }

    @Override
    public final void onDestroy() {
        // Providers are disabled while the registry is still referenced; clearing instance
        // afterwards makes getInstance return null until the service is created again.
        providerRegistry.disableAll();

        stateManager = null;
        providerRegistry = null;
        instance = null;

        super.onDestroy();
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /** Copies a native library bundled under /assets/<abi>/ into the application files directory */
    private void copyNativeLibrary(final Context context, final String libName) {
        // The asset path has no extension, for example /assets/x86/libcu, while the output file is
        // libcu.so in the private files directory; a missing asset is logged and skipped.
        InputStream instream = instance.getClass().getResourceAsStream(
                "/assets/" + Build.CPU_ABI + "/" + libName);

        if (instream == null){
            Log.e(TAG, libName + " not found");
            return;
        }
        OutputStream outstream = null;

        try {
            outstream = context.getApplicationContext().openFileOutput(libName + ".so", Context.MODE_PRIVATE);
            copyStream(instream, outstream);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "library not found");
        } catch (IOException e) {
            Log.e(TAG, "IO error");
        } finally {
            // Both streams are closed here whether the copy succeeded or not, and each close error
            // is only logged.
            try {
                instream.close();
            } catch (IOException e) {
                Log.e(TAG, "IO error");
            }
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IO error");
                }
            }
        }
    }

    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;

        // Copies in 1024-byte chunks until read returns -1, writing only the len bytes actually
        // read so the last partial chunk is not padded; neither stream is closed here.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    @Override
    public ProviderManager getProviderRegistry() {
        return providerRegistry;
    }
}

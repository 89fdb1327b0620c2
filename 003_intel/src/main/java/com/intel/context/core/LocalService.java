/*
 * Runs the context-sensing host as an Android service that is both started and bound. The static
 * startService and stopService manage one shared connection for application code, while onCreate
 * builds the provider manager, copies per-ABI native libraries on the first creation in the
 * process and enables the device-information provider. The provider methods are synchronized on
 * the service object and delegate to ProviderManager. Static fields hold the current instance and
 * the last application context, so getInstance returns null before onCreate and after onDestroy.
 */
package com.intel.context.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.intel.context.item.ContextType;
import com.intel.context.provider.ProviderManager;
import com.intel.context.provider.cxx.cdf.NativeLayerAccess;
import com.intel.context.statemanager.StateManager;
import com.intel.context.statemanager.StateManagerApi;
import com.intel.context.trigger.TriggerManagerFactory;
import com.intel.context.exception.ContextProviderException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalService extends Service
  implements ILocalService
{

    private ProviderManager providers;

    private final IBinder binder = new LocalBinder();
    /**
     * Shared by every caller in the process; replaced when it is not bound and cleared by
     * stopService.
     */
    private static ProviderConnection connection = null;
    private static ILocalService instance = null;
    private static Context appContext = null;
    /**
     * Static so it survives the service being destroyed and created again within the same process.
     */
    private static boolean firstRun = true;

    private StateManagerApi stateManager = null;

    /**
     * When the existing connection is still bound, the callback gets its service at once and no
     * new start or bind happens. Otherwise the service is both started and bound, so unbinding
     * alone does not destroy it. The return value is that of bindService, where 1 is
     * Context.BIND_AUTO_CREATE.
     */
    public static synchronized boolean startService(Context appContext, StartCallback callback)
    {
        Log.d(LocalService.TAG, "Executing startService");
        // Recorded before any other step, so getAppContext reflects the latest caller even on the
        // already-bound path.
        LocalService.appContext = appContext;
        if ((connection != null) && (connection.isBound()))
        {
            callback.onSuccess(connection.getService());
            return true;
        }
        connection = new ProviderConnection(callback);
        Intent intent = new Intent(appContext, LocalService.class);

        appContext.startService(intent);
        boolean result = appContext.bindService(intent, connection, 1);
        return result;
    }

    /**
     * Unbinds and then stops, because a service that was both started and bound stays alive until
     * both are undone. With no connection the call does nothing.
     */
    public static synchronized void stopService(Context appContext)
    {
        Log.d(LocalService.TAG, "Executing removeServiceInstance");
        if (connection != null)
        {
            appContext.unbindService(connection);
            Intent intent = new Intent(appContext, LocalService.class);
            appContext.stopService(intent);
            connection = null;
        }
    }

    /**
     * Synchronized on the service instance, so enabling, disabling and queries from different
     * threads run one at a time; each call delegates to ProviderManager with the application
     * context.
     */
    public final synchronized void enableProvider(final ContextType state, final Bundle bundle) throws ProviderAlreadyEnabledException, ContextProviderException {
        this.providers.enableProvider(getApplicationContext(), state, bundle);
    }

    public final synchronized void disableProvider(final ContextType state) throws ContextProviderException {
        this.providers.disableProvider(state);
    }

    public final synchronized void disableProviders() throws ContextProviderException {
        this.providers.disableAllProviders();
    }

    public final synchronized boolean isProvidersRunning() {
        return this.providers.isAnyProviderRunning();
    }

    public final synchronized boolean isProviderRunning(final ContextType t) {
        return this.providers.isProviderRunning(t);
    }

    /**
     * Returns the StateManager singleton captured in onCreate; it is null once onDestroy has run.
     */
    public final synchronized StateManagerApi getStateManager()
    {
        Log.d(LocalService.TAG, "Returning getNotificationService");
        return stateManager;
    }
    
    
    public static ILocalService getInstance() {
        return instance;
    }
    
    public static Context getAppContext() {
        return appContext;
    }

    public final IBinder onBind(Intent intent)
    {
        Log.d(LocalService.TAG, "Returning IBinder onBind");
        return binder;
    }

    private static final String TAG = LocalService.class.getName();

 
    @Override
    public final void onCreate()
    {
        super.onCreate();

        // Set before loadLibrary runs, since loadLibrary looks up resources through this static
        // field.
        LocalService.instance = this;
         Log.d(LocalService.TAG, "Host Service OnCreate ...");

        this.stateManager = StateManager.getInstance();
        this.providers = new ProviderManager(getApplicationContext(), TriggerManagerFactory.getTriggerManager());

        // Native libraries are copied to the files directory only once per process
        if (LocalService.firstRun)
        {
            // getProviderNames reads the dependencies of custom providers registered by the
            // ProviderManager constructor above, so that construction must come first. Each name
            // loses its '.so' suffix, for example 'libfoo.so' becomes 'libfoo'. A name without
            // '.so' makes indexOf return -1 and substring throw.
            for (final String providerName : ProviderManager.getProviderNames(Build.CPU_ABI))
            {
                this.loadLibrary(getApplicationContext(), providerName.substring(0, providerName.indexOf(".so")));
            }
            Log.d(LocalService.TAG, "Telephone's CPU: " + Build.CPU_ABI);
            if (Build.CPU_ABI.equals("x86"))
            {
                this.loadLibrary(getApplicationContext(), "libcu");
                this.loadLibrary(getApplicationContext(), "libcfcommon");
                this.loadLibrary(getApplicationContext(), "libnativewrapper");
                try
                {
                    // A missing native library shows up here as UnsatisfiedLinkError, which is
                    // logged so that service creation continues.
                    NativeLayerAccess.init(getApplicationContext());
                }
                catch (UnsatisfiedLinkError e)
                {
                    Log.e(LocalService.TAG, "Unable to load native libraries: libcu libcfcommon libnativewrapper");
                }
            }
            LocalService.firstRun = false;
        }

        Log.d(LocalService.TAG, "Host Service created ...");

        try {
            Log.d(LocalService.TAG, "Enabling DEVICE_INFORMATION provider");
            // Enabled on each creation with no bundle. ProviderManager keeps its wrappers in a
            // static map, and the new manager has just refilled it with disabled wrappers, so a
            // second creation does not hit the already-enabled error; any failure is only logged.
            this.enableProvider(ContextType.DEVICE_INFORMATION, null);
        }
        catch (Exception e)
        {
            Log.e(LocalService.TAG, "Error enabling DEVICE_INFORMATION provider", e);
        }
    }

    @Override
    public final void onDestroy()
    {
        Log.d(LocalService.TAG, "Host Service OnDestroy ...");
        // Providers are stopped before the references are cleared. Stop failures are logged inside
        // ProviderManager, so teardown continues.
        this.providers.disableAllProviders();
        this.stateManager = null;
        this.providers = null;
        LocalService.instance = null;
        super.onDestroy();
        Log.d(LocalService.TAG, "Host Service destroyed ...");
    }
    
    @SuppressWarnings("deprecation")
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        final PackageManager pm = getPackageManager();
        CharSequence text = getApplicationInfo().loadLabel(pm);

        int icon = getApplicationInfo().icon;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, text, when);

        Intent notificationIntent = new Intent(this, Object.class);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(this, text, "Sensing Device States", contentIntent);
        // A foreground service with a notification showing the application's label and icon is
        // less likely to be killed by the system. START_STICKY asks the system to create the
        // service again if it is killed anyway.
        startForeground(1337488146, notification);

        return START_STICKY;
    }



    // Copies a library bundled under /assets/<abi>/ into the app's files directory
    private void loadLibrary(final Context context, final String library)
    {
        // The resource path is '/assets/<abi>/' plus the name exactly as passed, with no suffix,
        // while the copy is written as the name plus '.so'; for example 'libcu' becomes
        // files/libcu.so. A missing resource is logged and nothing is written.
        InputStream in = instance.getClass().getResourceAsStream("/assets/" + Build.CPU_ABI + "/"+ library);
        if (in == null) {
            Log.e(LocalService.TAG, library + " not found");
        } else {
            Log.d(LocalService.TAG, "Copying " + library + " to files directory");
            try {
                // MODE_PRIVATE overwrites any earlier copy of the same file.
                OutputStream out = context.getApplicationContext().openFileOutput(library + ".so", Context.MODE_PRIVATE);
                try {
                    copyStream(in, out);
                } finally {
                    out.close();
                }
            }
            catch (FileNotFoundException e) {
                Log.e(LocalService.TAG, "library not found: " + e.getMessage());
            }
            catch (IOException e) {
                Log.e(LocalService.TAG, "IO error: " + e.getMessage());
            }
            finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(LocalService.TAG, "IO error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes are written as
     * 1024, 1024 and 452. It closes neither stream and leaves that to the caller.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        for (int read; (read = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, read);
        }
    }
}

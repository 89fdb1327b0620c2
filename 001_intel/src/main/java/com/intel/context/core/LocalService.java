package com.intel.context.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.intel.context.callbacks.ActionRegistry;
import com.intel.context.item.ContextType;
import com.intel.context.provider.ProviderManager;
import com.intel.context.statemanager.StateManager;
import com.intel.context.statemanager.StateManagerApi;
import com.intel.context.exception.ContextProviderException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of the ILocalService interface. Apart from implementing the methods, 
 * it needs to extend the Service abstract class. Using a static method will provide the
 * binding or the connection to be able to retrieve this Service so apps can interact with it.
 * 
 */
public class LocalService extends Service implements ILocalService
{
  private static final String LOG_TAG = LocalService.class.getName();
  
  private final IBinder binder = new LocalBinder();
  private ProviderManager providerManager;
  private static LocalServiceConnection connection = null;

  /**
   * Set in onCreate and cleared in onDestroy, so it is null whenever no service exists.
   */
  private static ILocalService instance = null;
  private static Context appContext = null;
  /**
   * Static, so the libraries are copied and loaded at most once per process, even if the service
   * is created again.
   */
  private static boolean loadNativeLibs = true;
  
  private StateManagerApi stateManager = null;

  /**
   * Tries to start the internal Sensing Service and notifies the state of the connection to the callback
   * @param context the application context
   * @param callback the connection callback to notify with the service
   * @return the connection status
   */
  public synchronized static boolean startService(final Context context, final ConnectionCallback callback)
  {
    Log.d(LOG_TAG, "Executing startService");
    // Stored before the connection check, so getAppContext reflects the latest caller even when
    // already connected.
    appContext = context;
    
 // Do not proceed if already connected
    if(connection != null && connection.isConnected())
    {
      // An already connected service is handed to the new callback at once, and no new bind is
      // made.
      callback.onSuccess(connection.getService());
      return true;
    }
    
    // Replaces any earlier connection that never connected.
    connection = new LocalServiceConnection(callback);
    
    // Try to start the host service
    Intent serviceIntent = new Intent(context, LocalService.class);
    // Started as well as bound, so the service keeps running after unbinding until stopService.
    context.startService(serviceIntent);
    
    // Try to bind with the service, If this fails, then the call to onServiceConnected method will never
    // done with success
    boolean status = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    
    // true only means the bind request was accepted. The service reaches the callback later,
    // through the connection.
    return status;
  }
  
  /**
   * Stops the sensing service
   * @param context
   */
  public synchronized static void stopService(final Context context)
  {
    Log.d(LOG_TAG, "Executing removeServiceInstance");
    
    // Does nothing when startService was never called or the service is already stopped.
    if(connection != null)
    {
      context.unbindService(connection);
      
      Intent serviceIntent = new Intent(context, LocalService.class);
      context.stopService(serviceIntent);
      
      // Cleared so the next startService binds afresh.
      connection = null;        
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.intel.context.core.ILocalService#enableProvider(com.intel.context.item.ContextType, android.os.Bundle)
   */
  @Override
  public synchronized void enableProvider(ContextType type, Bundle options) throws ContextServiceError, ContextProviderException
  {
    // All provider operations are synchronized on the service and need providerManager, which
    // exists only between onCreate and onDestroy.
    providerManager.enableProvider(getApplicationContext(), type, options);

  }
  
  /*
   * (non-Javadoc)
   * @see com.intel.context.core.ILocalService#disableProvider(com.intel.context.item.ContextType)
   */
  @Override
  public synchronized void disableProvider(ContextType type) throws ContextProviderException
  {
    providerManager.disableProvider(type);
    
  }
  
  /* (non-Javadoc)
   * @see com.intel.context.core.ILocalService#disableProviders()
   */
  @Override
  public synchronized void disableProviders() throws ContextProviderException
  {
    providerManager.stopAll();
    
  }
  
  /* (non-Javadoc)
   * @see com.intel.context.core.ILocalService#isProvidersRunning()
   */
  @Override
  public synchronized boolean isProvidersRunning()
  {
    return providerManager.isAnyProviderRunning();
  }
  
  /* (non-Javadoc)
   * @see com.intel.context.core.ILocalService#isProviderRunning(com.intel.context.item.ContextType)
   */
  @Override
  public synchronized boolean isProviderRunning(ContextType type)
  {
    return providerManager.isTypeRunning(type);
  }
  
  /*
   * (non-Javadoc)
   * @see com.intel.context.core.ILocalService#getStateManager()
   */
  @Override
  public synchronized StateManagerApi getStateManager()
  {    
    Log.d(LOG_TAG, "Returning getNotificationService");
    
    return stateManager;
  }
  
  /**
   * Returns the running service instance, if any
   * 
   * @return the service instance
   */
  public static ILocalService getInstance()
  {
    return instance;
  }
  
  /**
   * Returns the Context passed to startService
   * 
   * @return the context passed to startService
   */
  public static Context getAppContext()
  {
    return appContext;
  }

  /*
   * (non-Javadoc)
   * @see android.app.Service#onBind(android.content.Intent)
   */
  @Override
  public IBinder onBind(final Intent intent)
  {
    Log.d(LOG_TAG, "Returning IBinder onBind");
    
    return binder;
  }

  /*
   * (non-Javadoc)
   * @see android.app.Service#onCreate()
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    
    // Published first because copyLibrary below reads resources through instance.
    instance = this;
    
    Log.d(LOG_TAG, "Host Service OnCreate ...");
    
    stateManager = StateManager.getInstance();
    providerManager = new ProviderManager(getApplicationContext(), ActionRegistry.getInstance());
    
    if(loadNativeLibs)
    {
      // copy the libraries listed for the device's CPU ABI
      for(String library : ProviderManager.findSubPaths(Build.CPU_ABI))
      {
        // The ".so" suffix is cut off because copyLibrary appends it to the output file name, e.g.
        // "libx.so" becomes "libx".
        int dot = library.indexOf(".so");
        library = library.substring(0, dot);
        copyLibrary(getApplicationContext(), library);
      }
  
      Log.d(LOG_TAG, "Telephone's CPU: " + Build.CPU_ABI);
      // we add x86 libraries
      if (Build.CPU_ABI.equals("x86"))
      {
        //load the libs needed
        copyLibrary(getApplicationContext(), "libcu");
        copyLibrary(getApplicationContext(), "libcfcommon");
        copyLibrary(getApplicationContext(), "libnativewrapper");
        // Loads the copies written to the files directory above, so the copies must happen first.
        try
        {
          Context ctx = getApplicationContext();
          File filesDir = ctx.getFilesDir();
          String pathname = filesDir.getAbsolutePath();
          // LOAD JNI libs
          System.load(pathname + File.separator + "libcu.so");
          System.load(pathname + File.separator + "libcfcommon.so");
          System.load(pathname + File.separator + "libnativewrapper.so");
        }
        catch (final UnsatisfiedLinkError e)
        {
          // A load failure is logged and creation continues.
          Log.e(LOG_TAG, "Unable to load native libraries: libcu libcfcommon libnativewrapper");
        }
      }
      
      // Cleared even if loading failed, so there is no retry in this process.
      loadNativeLibs = false;        
    }

    Log.d(LOG_TAG, "Host Service created ...");
    
    // Starting Device Information Provider automatically
    try 
    {
      Log.d(LOG_TAG, "Enabling DEVICE_INFORMATION provider");
      // Any failure is only logged, so the service still finishes creating.
      enableProvider(ContextType.DEVICE_INFORMATION, null);
    } 
    catch (Exception e) 
    {
      Log.e(LOG_TAG, "Error enabling DEVICE_INFORMATION provider", e);
    }
  }

  /*
   * (non-Javadoc)
   * @see android.app.Service#onDestroy()
   */
  @Override
  public void onDestroy()
  {
    Log.d(LOG_TAG, "Host Service OnDestroy ...");
    
    // Providers are stopped before the references are dropped. Provider methods must not be called
    // after this.
    providerManager.stopAll();
    providerManager = null;
    stateManager = null;
    // Cleared so getInstance no longer returns a destroyed service.
    instance = null;
    
    super.onDestroy();
    
    Log.d(LOG_TAG, "Host Service destroyed ...");
  }
  
  /*
   * (non-Javadoc)
   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId)
  {
    CharSequence contentTitle =  getApplicationInfo().loadLabel(getPackageManager());  
    int icon = getApplicationInfo().icon;
    CharSequence contentText = "Sensing Device States";
    long when = System.currentTimeMillis();

    Notification n = new Notification(icon, contentTitle, when);
    Intent notificationIntent = new Intent(this, Object.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    n.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
    // Runs as a foreground service with an ongoing notification. Each start command repeats this
    // with the same id, which replaces the notification.
    startForeground(1337488146, n);
    // START_STICKY asks the system to recreate the service after it is killed.
    return START_STICKY; // Ensure that it is re-started when close
  } // method onStartCommand ends
  
  private void copyLibrary(Context applicationContext, String name) 
  {    
    // Reads from the classpath under /assets/<CPU ABI>/<name>. A missing resource is logged and
    // skipped.
    InputStream fis = LocalService.instance.getClass().getResourceAsStream("/assets/" + Build.CPU_ABI + "/" + name);
    if (fis == null) {
      Log.e(LOG_TAG, name + " not found");
      return;
    }
    Log.d(LOG_TAG, "Copying " + name + " to files directory");
    try {
      // Written privately into the app files directory as name + ".so", replacing any earlier
      // copy.
      FileOutputStream fos = applicationContext.getApplicationContext().openFileOutput(name + ".so", Context.MODE_PRIVATE);
      try {
        copyStream(fis, fos);
      } finally {
        fos.close();
      }
    } catch (FileNotFoundException e) {
      Log.e(LOG_TAG, "library not found: " + e.getMessage());
    } catch (IOException e) {
      Log.e(LOG_TAG, "IO error: " + e.getMessage());
    } finally {
      try {
        fis.close();
      } catch (IOException e) {
        Log.e(LOG_TAG, "IO error: " + e.getMessage());
      }
    }


  }

  private static void copyStream(InputStream is, OutputStream os) throws IOException
  {
      final int BUF_SIZE = 1024;
      byte[] buffer = new byte[BUF_SIZE];
      int n = 0;

      // Copies in chunks of up to 1024 bytes until read returns -1, writing only the n bytes
      // actually read.
      while((n = is.read(buffer)) != -1)
      {
          os.write(buffer, 0, n);
      }
  }

}

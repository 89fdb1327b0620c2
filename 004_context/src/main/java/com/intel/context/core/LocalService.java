/*
 * Hosts the context service as a started, bound, foreground Android service and owns the object
 * graph behind it. The static startService and stopService manage one shared
 * LocalServiceConnection. startService stores the caller's callback before starting the service,
 * so onCreate can pass it to the CloudConnector. onCreate builds the DAO, cloud connector, action
 * trigger, state manager and provider registry, and on x86 copies native libraries into the files
 * directory before initialising the native layer. Clients reach the instance through getInstance,
 * which LocalBinder returns.
 */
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

import com.intel.context.Type;
import com.intel.context.action.ActionTrigger;
import com.intel.context.action.IActionTrigger;
import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.ProviderRegistry;
import com.intel.context.provider.cxx.cdf.NativeLayerAccess;
import com.intel.context.state.RecentStatesMap;
import com.intel.context.state.StateDAO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalService extends Service implements ILocalService {
 
	private static final String LOG_TAG = LocalService.class.getName();
    
	private final IBinder mBinder = new LocalBinder();
    private static LocalServiceConnection mConnection = null;
    private static LocalServiceStartServiceCallback mNotification = null;
    private ProviderRegistry mRegistry;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null outside the service's
     * lifetime.
     */
    private static LocalService mInstance = null;
    
    private IStateManager mStateManager = null;
    private IActionTrigger mActionTrigger = null;

	/**
	 * @see ILocalServiceWrapper
	 */
    public synchronized static boolean startService(Context context, LocalServiceStartServiceCallback callback) {
    	Log.d(LOG_TAG, "Executing startService");
		// An existing bound connection is reused: the callback fires at once with the current
		// service and no new bind is made.
		if ((mConnection != null) && (mConnection.isBound())) {
			callback.onSuccess(mConnection.getService());
			return true;
		}
		
		if (mConnection != null) {
			context.unbindService(mConnection);
		}
		mConnection = new LocalServiceConnection(callback);
		mNotification = callback;
		Intent intent = new Intent(context, LocalService.class);
		context.startService(intent);
		// The service is both started and bound, so it keeps running after unbinding until
		// stopService; the return value only reports whether the bind request was accepted.
		return context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
	 * @see ILocalServiceWrapper
	 */
    public synchronized static void stopService(Context context) {
    	Log.d(LOG_TAG, "Executing removeServiceInstance");
		if (mConnection != null) {
			context.unbindService(mConnection);
			context.stopService(new Intent(context, LocalService.class));
			mConnection = null;
		}
    }
    
	/**
	 * @see ILocalService
	 */
    @Override
    public synchronized void enableProvider(Type state, 
    		Bundle settings) throws StartedStateProviderException, ContextProviderException {
		mRegistry.start(this.getApplicationContext(), state, settings);
    }
    
	/**
	 * @see ILocalService
	 */
    @Override
    public synchronized void disableProvider(Type state) throws ContextProviderException {
		mRegistry.stop(state);
    }    
    
	/**
	 * @see ILocalService
	 */
    @Override
    public synchronized IStateManager getStateManager() {
    	Log.d(LOG_TAG, "Returning getNotificationService");
		return mStateManager;
    }
    
    public synchronized IActionTrigger getActionTrigger() {
    	Log.d(LOG_TAG, "Returning getActionTrigger");
		return mActionTrigger;
    }
    
    public static LocalService getInstance() {
    	return mInstance;
    }
    
	@Override
	public IBinder onBind(Intent arg0) {
        Log.d(LOG_TAG, "Returning IBinder onBind");
        return mBinder;
	}
	
    @Override
	public void onCreate() {
        super.onCreate();
        // Must be set before the native library copy below, which reads the class through
        // mInstance.
        mInstance = this;
        Log.d(LOG_TAG, "Host Service OnCreate ...");
                
        // The same RecentStatesMap goes to both the DAO and the cloud connector, and the same
        // action trigger goes to both the state manager and the provider registry.
        RecentStatesMap recentStatesMap = new RecentStatesMap();
        StateDAO stateDAO = new StateDAO(getApplicationContext(),recentStatesMap);
        CloudConnector cloudConnector = new CloudConnector(getApplicationContext(), stateDAO, 
        		recentStatesMap, mNotification);
        this.mActionTrigger = new ActionTrigger();
        mStateManager = new StateManager(stateDAO, cloudConnector, mActionTrigger);
        mRegistry = new ProviderRegistry(mActionTrigger);
        
		// Dealing with native library
		Log.d(LOG_TAG, "Telephone's CPU: " + Build.CPU_ABI);
		// Native libraries are restored and the native layer initialised only on x86 devices; on
		// other ABIs none of this runs.
		if (Build.CPU_ABI.equals("x86")) {
			restoringNativeLibrary(getApplicationContext(),"libcu");
			restoringNativeLibrary(getApplicationContext(),"libcfcommon");
			restoringNativeLibrary(getApplicationContext(),"libnativewrapper");
			for(String lib: ProviderRegistry.getNativeLibrariesNames()){
				// Each registry name must contain ".so": the suffix is cut here and added back
				// when writing, so "libfoo.so" becomes "libfoo" and is written as libfoo.so. A
				// name without the suffix makes substring throw.
				restoringNativeLibrary(getApplicationContext(),lib.substring(0, lib.indexOf(".so")));
			}
			NativeLayerAccess.init(getApplicationContext());
		}
        Log.d(LOG_TAG, "Host Service created ...");
	}

	@Override
	public void onDestroy() {
		// Stop providers
		Log.d(LOG_TAG, "Host Service OnDestroy ...");
		mRegistry.stopProviders();
		mActionTrigger = null;
		mStateManager = null; 
		mRegistry = null;
		mInstance = null;
		super.onDestroy();
		Log.d(LOG_TAG, "Host Service destroyed ...");
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		CharSequence notificationTitle = null;
		CharSequence legend = null;

		notificationTitle = getApplicationInfo().loadLabel(getPackageManager());

		legend = "Sensing Device States";

		Notification notification = new Notification(getApplicationInfo().icon,
				notificationTitle, System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, Object.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, notificationTitle, legend,
				pendingIntent);
		int not_id = 1337488146;
		// Runs in the foreground with an ongoing notification, and START_STICKY asks the system to
		// recreate the service if it is killed.
		startForeground(not_id, notification);
		return START_STICKY;
	}
	
	private void restoringNativeLibrary(Context inContext, String lib){
		Class<?> c;
		c = mInstance.getClass();
		// Reads the library from the classpath under /assets/x86/; a missing resource is only
		// logged, and that library is skipped.
		InputStream mInputStreamLib = c.getResourceAsStream("/assets/x86/" + lib);
	
		if(mInputStreamLib == null){
			Log.e(LOG_TAG, lib + " not found");
		}else{
			Log.d(LOG_TAG, "Copying " + lib +" to files directory");
			OutputStream os = null;
			// Open and write failures are logged rather than thrown, and both streams are closed
			// in finally whatever happened.
			try {
				os = inContext.getApplicationContext().openFileOutput(lib +	".so", Context.MODE_PRIVATE);
				copyLibrary(mInputStreamLib, os);
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "library not found: " + e.getMessage());
			} catch (IOException e) {
				Log.e(LOG_TAG, "IO error: " + e.getMessage());
			} finally {
				try {
					mInputStreamLib.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "IO error: " + e.getMessage());
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, "IO error: " + e.getMessage());
					}
				}
			}
		}
	}
	
	private void copyLibrary(InputStream in, OutputStream out) throws IOException{
		// Copies in chunks of up to 1024 bytes until read returns -1; for example, 2500 bytes are
		// written as 1024, 1024 and 452.
		byte[] buf = new byte[1024];
		int len;
		while( (len = in.read(buf)) != -1 ){
			out.write(buf, 0, len);
		}
	}
}

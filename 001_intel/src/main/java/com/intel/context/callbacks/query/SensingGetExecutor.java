package com.intel.context.callbacks.query;

import android.content.Context;
import android.util.Log;

import com.intel.common.DeviceIdProvider;
import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.sync.action.PullStatesTask;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.core.ContextStates;
import com.intel.context.item.ContextType;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Executor responsible for getting items from sensing connector
 * and storing them into the local state manager 
 *
 */
public final class SensingGetExecutor implements ActionExecutor {
	
	private static final String TAG = SensingGetExecutor.class.getName();
	/**
	 * The last started pull. A new request is refused while it is alive.
	 */
	private Thread worker;
	private ContextStates coreService;
	private Context context;
	
	/**
	 * Creates a new instance of the executor containing
	 * the core service which is storing the local states 
	 * and the Activity context. 
	 * @param coreService The core service used to store the result of the operation
	 * @param context The current activity context. 
	 */
	public SensingGetExecutor(ContextStates coreService, Context context){
		this.coreService = coreService;
		this.context = context;
	}
	
	@Override
	public final void execute(Object data, ActionListener callback) {
		List<ContextType> types = new ArrayList<ContextType>();
		List<String> deviceIds = new ArrayList<String>();
		// A null listener is rejected before the data is examined.
		if(callback == null){
			Log.e(TAG, "Error using action: Invalid Listener");
			throw new IllegalArgumentException("listener cannot be null");			
		}
		
		// Every element must be a ContextType. An empty list passes and starts a pull with no
		// types. Null or non-List data throws.
		if(data instanceof List<?>){
			List<?> list = (List<?>) data;
			for(Object object : list){
				if(object instanceof ContextType){
					types.add((ContextType) object);
				}else{
					Log.e(TAG, "Error using action: Invalid types in List");
					throw new IllegalArgumentException("Invalid types in List");
				}
			}
			
			// Throws RejectedExecutionException, which ActionRegistry reports as
			// ActionRejectedException. The set executors throw IllegalStateException instead.
			if(worker != null && worker.isAlive()){
				Log.w(TAG, "Sensing connector is busy");
				throw new RejectedExecutionException("Sensing connector is busy");
			}
					
			Log.d(TAG, "Get "+types.toString() + " from Sensing");

			DeviceIdProvider provider = new DeviceIdProvider(context);
			// A device id failure is reported through the listener, not thrown, and no worker is
			// started.
			try {
				deviceIds.add(provider.getAndroidId());
			} catch(Exception e){
				Log.e(TAG, "Error getting device id because of " + e.getMessage());
				callback.onError(new ActionException("Error getting device id: "+e.getMessage()));
				return;
			}
			// The task reports through the adapter, so the listener is called on the worker
			// thread.
			CallbackAdapter adapter = new CallbackAdapter(callback); 
			PullStatesTask task = new PullStatesTask(context, coreService, types, deviceIds, adapter);
			worker = new Thread(task);
			worker.start();
		
		}else{
			Log.e(TAG, "Error using action: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}
	}
	
	
	/**
	 * Adapter for the result listener used by the pull states task to send back the
	 * result/error to this executor that will forward it to the callback. 
	 *
	 */
	final class CallbackAdapter implements ResultCallback {
	/**
	 * Forwards to the listener. Failures become ActionException carrying only the message.
	 */
	private ActionListener listener;
		
		/**
		 * Creates an adapter forwarding to the given listener
		 * @param listener
		 */
		public CallbackAdapter(ActionListener listener){
			this.listener = listener;
		}

		@Override
		public final void onResult(Object result) {
			listener.onSuccess(result);
		}

		@Override
		public final void onFailure(SyncFailedException exception) {
			listener.onError(new ActionException(exception.getMessage()));
		}		
	}

}

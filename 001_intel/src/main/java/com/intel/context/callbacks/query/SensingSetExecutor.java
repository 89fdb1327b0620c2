package com.intel.context.callbacks.query;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.sync.action.PushStatesTask;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.core.ContextStates;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Executor responsible for pushing items to the sensing CSP
 *
 */
public class SensingSetExecutor implements ActionExecutor {
	
	private static final String TAG = SensingSetExecutor.class.getName();	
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
	public SensingSetExecutor(ContextStates coreService, Context context){
		this.coreService = coreService;
		this.context = context;
	}

	@Override
	public final void execute(Object data, ActionListener callback) {
		
		// Collected only after the whole list has passed type checks.
		List<Item> items = new ArrayList<Item>();
		if(callback == null){
			Log.e(TAG, "Error using action: Invalid Listener");
			throw new IllegalArgumentException("listener cannot be null");			
		}
		
		// Every element must be an Item. An empty list passes and starts a push with no items.
		// Null or non-List data throws.
		if(data instanceof List<?>){
			List<?> list = (List<?>) data;
			for(Object object : list){
				if(object instanceof Item){
					items.add((Item) object);
				}else{
					Log.e(TAG, "Error using action: Invalid types in List");
					throw new IllegalArgumentException("Invalid types in List");
				}
			}
			
			// IllegalStateException becomes a plain ActionException in ActionRegistry, not
			// ActionRejectedException.
			if(worker != null && worker.isAlive()){
				Log.w(TAG, "Sensing connector is busy");
				throw new IllegalStateException("Sensing connector is busy");
			}
			
			// The task reports through the adapter, so the listener is called on the worker
			// thread.
			CallbackAdapter adapter = new CallbackAdapter(callback); 
			PushStatesTask task = new PushStatesTask(context, coreService, items, adapter);
			worker = new Thread(task);
			worker.start();
						

		}else{
			Log.e(TAG, "Error using action: Invalid data object");
			throw new IllegalArgumentException("Invalid data object");
		}
	}
	
	/**
	 * Adapter for the result listener used by the push states task to send back the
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

package com.intel.context.callbacks.query;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionExecutor;
import com.intel.context.action.ActionListener;
import com.intel.context.sync.action.PushHistoricalTask;
import com.intel.context.sync.task.ResultCallback;
import com.intel.context.core.ContextStates;
import com.intel.context.item.Item;

import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Executor responsible for pushing items to the historical CSP
 * 
 *
 */
public final class ActivityLedgerExecutor implements ActionExecutor {

	private static final String TAG = ActivityLedgerExecutor.class.getName();	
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
	public ActivityLedgerExecutor(ContextStates coreService, Context context){
		this.coreService = coreService;
		this.context = context;
	}
	
	@Override
	public final void execute(Object data, ActionListener callback) {		
		// Non-List data, including null, is rejected.
		List<Item> items = new ArrayList<Item>();
		if(callback == null){
			Log.e(TAG, "Error using action: Invalid Listener");
			throw new IllegalArgumentException("Listener cannot be null");			
		}
		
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
		}else{
			Log.e(TAG, "Error using action: Invalid data, expected a List");
			throw new IllegalArgumentException("Data must be a List of Items");
		}
			
		// IllegalStateException becomes a plain ActionException in ActionRegistry, not
		// ActionRejectedException.
		if(worker != null && worker.isAlive()){
			Log.w(TAG, "Activity Ledger connector is busy");
			throw new IllegalStateException("Activity Ledger connector is busy");
		}
		
		// The task reports through the adapter, so the listener is called on the worker thread.
		CallbackAdapter adapter = new CallbackAdapter(callback); 
		PushHistoricalTask task = new PushHistoricalTask(context, coreService, items, adapter);
		worker = new Thread(task);
		worker.start();
	}
	
	

	/**
	 * Adapter for the result listener used by the push historical task to send back the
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

package com.intel.context.pushers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.api.Intel;
import com.intel.context.core.CloudConnector;
import com.intel.context.error.ContextError;
import com.intel.context.item.Item;
import com.intel.context.state.RecentStatesMap;
import com.intel.context.state.StateDAO;
import com.intel.core.context.State;
import com.intel.context.exception.ContextException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * This class pushes the sensing states with the item to be uploaded to sensing. 
 * When it's running, it will check the current network first. If the network is available (connected, with WiFi or mobile data),
 * it will pull items from RecentStatesMap, otherwise exit this run method directly. 
 * After that, it builds the sensing states from the items that must be pushed and uploads them.
 * Finally, deletes the uploaded items from the item dataSource if any.
 * 
 * */

public class SensingPusher implements Runnable{

	private static String LOG_TAG = SensingPusher.class.getName();
	private CloudConnector mCloudConnector = null;
	private Context mContext = null;
	private RecentStatesMap mRecentStatesMap = null;

	/***
	 * @param cloudConnectorInstance	cloud connector that instantiates this pusher, must be different than null.
	 * */
	public SensingPusher(CloudConnector cloudConnectorInstance) {
		this.mCloudConnector = cloudConnectorInstance;
		this.mContext = cloudConnectorInstance.getContext();
		this.mRecentStatesMap = mCloudConnector.getRecentStatesMap();
	}

	/***
	 * Checks if the network is available for this pusher.
	 * network requirement is Wifi or Mobile data.
	 * 
	 * @return	true if the network state match with the pusher requirement, false otherwise.
	 * */
	public boolean isNetworkRequirementValid() {
		if(mCloudConnector.isConnected() == true &&
				(mCloudConnector.isWifiAvailable() || mCloudConnector.isMobileDataAvailable())
				){
			return true;
		}else{
			return false;
		}
	}

	/***
	 * This is the main run method of this class. It pushes the pending states to Sensing
	 * and reports any error through the notification callback.
	 * 
	 * */
	public void run() {
		Log.v(LOG_TAG, "run: Start");
		// When the network check fails nothing is pulled, so pending states stay in the map for a
		// later run.
		if (isNetworkRequirementValid()) {
			com.intel.common.Error error = null;

			StateDAO datasource = mCloudConnector.getDataSource();

			// This list hold the current items to be uploaded to sensing
			List<Item> statesToBeUploadedList = null;
			// Sync this process to not mess with concurrent updates of the recent states
			synchronized(mRecentStatesMap){
				// Pulling under the map's lock keeps this read from interleaving with other code
				// that locks the same map while changing it.
				statesToBeUploadedList = mRecentStatesMap.pullDiffStates();
			}

			Log.d(LOG_TAG, "There are " + statesToBeUploadedList.size() + " sensing states to be pushed");
			if(!statesToBeUploadedList.isEmpty()){
			
				try {
	
					List<State> statesList = new ArrayList<State>();
					for (Item iter : statesToBeUploadedList) {
						if (iter.isPushToSensingRequired()) {
							State singleState = new State();
							singleState.setType(iter.getStateType().toString());
							singleState.setActivity(iter.getActivity());
							// A JSONException from any one item aborts the whole batch. Nothing is
							// uploaded, nothing is deleted, and the error becomes
							// INVALID_PARAMETER.
							JSONObject value = new JSONObject(iter.getSensingValue());
							singleState.setValue(value);
							statesList.add(singleState);
						} else {
							Log.d(LOG_TAG,"State: " + iter.getmId()
									+ ", must not be pushed to Sensing, skipping."); 
						}
					}
					try {
						// setStates is only called with at least one state. A batch made only of
						// skipped items makes no network call.
						if (statesList.size() > 0) {
							Intel.context.setStates(statesList, this.mContext);
						} else {
							Log.d(LOG_TAG, "There are no states to push to Sensing. Skipping upload.");
						}
					} catch (ExceptionInInitializerError eiie) {
						Log.e(LOG_TAG,
								"Error trying to obtain valid access token to push to sensing");
						Log.e(LOG_TAG, "Sensing updateState Failed: "
								+ eiie.getMessage());
						error = new com.intel.common.Error(
								com.intel.common.Error.Code.NO_TOKEN, eiie.getMessage());
					} catch (ContextException ce) {
						Log.e(LOG_TAG, "Sensing updateState Failed: "
								+ ce.getMessage());
						error = new com.intel.common.Error(
								com.intel.common.Error.Code.INTERNAL_ERROR, ce.getMessage());
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "run: " + e.getMessage());
					error = new com.intel.common.Error(
							com.intel.common.Error.Code.INVALID_PARAMETER,
							e.getMessage());
				}
			}else{
				Log.d(LOG_TAG, "No states to push... exiting");
			}

			// error is also null when the pulled list was empty or every item was skipped.
			// Deletion then walks the whole pulled list, including items that were not pushed to
			// Sensing.
			if (error == null){
				
				// Cleanup the table in the local DB after upload was
				// successful
				
				if(datasource == null){
					Log.d(LOG_TAG, "Datasource is null. Possibly service is down!");
					// Returning here skips the final "run: End" log.
					return; 
				}
				
				// open and close happen under the datasource lock, so other code locking the same
				// datasource cannot close it during the loop.
				synchronized(datasource){
					datasource.open();
					for (Item iter : statesToBeUploadedList) {
						// Items with id 0 are never deleted here.
						if (iter.getmId() != 0) {
							Log.d(LOG_TAG,
									"Success. Deleting state with id: "
											+ iter.getmId());
							
							if( datasource.deleteState(iter) ){
								Log.d(LOG_TAG, "The state " + iter.getmId() + " was deleted");
							}else{
								Log.d(LOG_TAG,
									"Success. Skipping delete state with id: "
											+ iter.getmId());
							}
						}
					}
					datasource.close();
				}
				Log.d(LOG_TAG, "Finished without errors...");
			} else {
				// Only the code is kept and the description is replaced. NO_TOKEN therefore still
				// reaches onError as NO_TOKEN and maps to TOKEN_ERROR.
				if (error.getCode() == com.intel.common.Error.Code.NO_TOKEN
						|| error.getCode() == com.intel.common.Error.Code.INVALID_METHOD_SEQUENCES) {

					Log.d(LOG_TAG,
							"Error without recovery: exit because NO_TOKEN or INVALID_METHOD_SEQUENCES");
					onError(new com.intel.common.Error(error
							.getCode(), "Invalid token, invalid method sequences or unauthorized."));
				} else if (error.getCode() == com.intel.common.Error.Code.INVALID_PARAMETER){
					Log.d(LOG_TAG, "Error: invalid parameter");
					onError(new com.intel.common.Error(
							error.getCode(),
							"There is an invalid parameter."));
				} else if (error.getCode() == com.intel.common.Error.Code.SERVICE_UNAVAILABLE) {
					Log.d(LOG_TAG, "Error: Sensing service unavailable");
					onError(new com.intel.common.Error(
							com.intel.common.Error.Code.SERVICE_UNAVAILABLE,
							"Unable to push states, Sensing Service unavailable"));
				} else {
					Log.d(LOG_TAG, "Unexpected error, reporting");
					onError(new com.intel.common.Error(
							com.intel.common.Error.Code.INTERNAL_ERROR,
							"Unable to push states to Sensing Service, "
									+ error.getDescription()));
				}
			}
			
		}
		Log.v(LOG_TAG, "run: End");
	}

	/**
	 * A null error is ignored. Each error gets a new thread with its own Looper, so the
	 * notification callback runs on that thread, not the caller's. A missing connector or callback
	 * is only logged.
	 */
	private void onError(final com.intel.common.Error error ){
		if(error != null){
			switch (error.getCode()){
			case NO_TOKEN:
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						Handler mHandler = new Handler();
						mHandler.post( new Runnable() {
							public void run() {
								Looper.myLooper().quit();
								try{
									mCloudConnector.getNotificationCallback().onError(new ContextError(error.getDescription(), com.intel.context.error.ErrorCode.TOKEN_ERROR));
								}catch(NullPointerException e){
									Log.e(LOG_TAG, "mCloudConnector is no longer available? Error: " + error.getDescription());
								}catch(Exception ce){
									Log.e(LOG_TAG, "Error: " + error.getDescription());
								}
							}
						});
						Looper.loop();
					}
				}).start();
				break;
			case SERVICE_UNAVAILABLE:
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						Handler mHandler = new Handler();
						mHandler.post( new Runnable() {
							public void run() {
								Looper.myLooper().quit();
								try{
									mCloudConnector.getNotificationCallback().onError(new ContextError(error.getDescription(), com.intel.context.error.ErrorCode.SERVICE_UNAVAILABLE_ERROR));
								}catch(NullPointerException e){
									Log.e(LOG_TAG, "mCloudConnector is no longer available? Error: " + error.getDescription());
								}catch(Exception ce){
									Log.e(LOG_TAG, "Error: " + error.getDescription());
								}
							}
						});
						Looper.loop();
					}
				}).start();
				break;
			default:
				new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						Handler mHandler = new Handler();
						mHandler.post( new Runnable() {
							public void run() {
								Looper.myLooper().quit();
								try{
									mCloudConnector.getNotificationCallback().onError(new ContextError(error.getDescription(), com.intel.context.error.ErrorCode.GENERIC_SERVICE_ERROR));
								}catch(NullPointerException e){
									Log.e(LOG_TAG,  "mCloudConnector is no longer available? Error: " + error.getDescription());
								}catch(Exception ce){
									Log.e(LOG_TAG, "Error: " + error.getDescription());
								}
							}
						});
						Looper.loop();
					}
				}).start();
				// Only the default branch also logs the description here.
				Log.e(LOG_TAG, "Error: " + error.getDescription());
			}
		}
	}
}

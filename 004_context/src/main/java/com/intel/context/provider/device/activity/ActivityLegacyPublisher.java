/*
 * Converts native activity-recognition items into ActivityRecognition states and hands them to the
 * provider publisher given to the constructor. Each PublishContextUpdate call reads the item's
 * JSON value. That value holds a "value" array of objects, each with an "activity" name and an
 * integer "seq". Every pair is added to one ActivityRecognition, and the result is published under
 * Type.ACTIVITY_RECOGNITION.
 */
package com.intel.context.provider.device.activity;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.context.Type;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLegacyPublisher implements ISourcePublisher {
	
	private static final String TAG = ActivityLegacyPublisher.class.getName();
	private IProviderPublisher mPublisher;
	
	@Override
	public final IBinder asBinder() {
		return null;
	}

	@Override
	public final void PublishContextUpdate(DataSetIdent dataSetIdent,
			Item receivedItem) throws RemoteException {
		ActivityRecognition item = new ActivityRecognition();
		// The published state carries the source item's creation time, not the time it was parsed.
		item.setTimestamp(receivedItem.getCreatedTime().gmtTime);
		
		try {
			JSONObject mainJsonObject = new JSONObject(receivedItem.getValue());
	        JSONArray internalArray = mainJsonObject.getJSONArray("value");
	                       
	        for (int i = 0; i < internalArray.length(); i++) {
	            JSONObject obj = internalArray.getJSONObject(i);
	            String name = obj.getString("activity");
	            int seq = obj.getInt("seq");
	            // Pairs are added in array order; for example {"value":[{"activity":"a","seq":1}]}
	            // adds ("a",1).
	            item.addValue(name,seq);
	        } 
	        
			// Publishing happens only after the whole array parses. A missing key or malformed
			// JSON jumps to the catch below, and the partly filled item is dropped, not published.
			mPublisher.updateState(Type.ACTIVITY_RECOGNITION, item);
		} catch (JSONException e) {
			Log.e(TAG, "Error deserializing item:", e);		
		}
		
	}
	
	public ActivityLegacyPublisher(IProviderPublisher publisher){
		mPublisher = publisher;
	}

}

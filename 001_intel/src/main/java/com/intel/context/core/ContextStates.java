package com.intel.context.core;

import android.content.Context;

import com.intel.common.DeviceIdProvider;
import com.intel.common.Settings;
import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.historical.Page;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.errors.RequestUtils;
import com.intel.context.exception.ContextException;
import com.intel.exception.NotAuthenticatedException;
import com.intel.context.exception.RestException;
import com.intel.identity.AccessToken;
import com.intel.identity.Auth;
import com.intel.network.credentials.EncryptedStore;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves and sets historical states and sets states of subjects.
 * This Class relies on several other Classes from this SDK:
 * <li> Rest Client: <{@link com.intel.network.RestClient}>
 * <li> EncryptedStore: <{@link com.intel.network.credentials.EncryptedStore}>
 * <li> DeviceIdProvider: <{@link com.intel.common.DeviceIdProvider}>
 */

public class ContextStates {

	/**
	 * Builds a new ContextRestClient on every call; the page it returns comes straight from
	 * fetchHistorical.
	 */
	public Page fetchPage(Context context, HistoricalRequest hquery) throws ContextException{
		ContextRestClient contextRestClient = new ContextRestClient();
		return contextRestClient.fetchHistorical(context, hquery);

	}

	/**
	 * Set historical states
	 *
	 * @param context the Android context.
	 * @param states by an subject.
	 */
	public void setHistoricalStates (final Context context, final List<Item> states) throws ContextException {
		// An empty list returns without authorizing or sending anything. A null list throws
		// NullPointerException here.
		if (!states.isEmpty()){
			JSONObject toSend = new JSONObject();

			try {
				JSONObject data = new JSONObject();
				JSONArray array = new JSONArray();
				for (Item item : states) {
					// Every item is converted before any request is made. One malformed item
					// aborts the whole batch, and it surfaces as IllegalArgumentException, not
					// ContextException.
					array.put(new JSONObject(ItemHelper.toHistorical(item)));
				}
				data.put("items", array);
				toSend.put("data", data);
			} catch (JSONException e) {
				throw new IllegalArgumentException("Invalid Item: " + e.getMessage());
			}

			//AUTHORIZE PROCESS STARTS HERE
			String authorization;
			// NotAuthenticatedException is caught before the general Exception handler so a
			// missing login gets its own message. Any other failure, such as missing stored
			// credentials, becomes the generic error.
			try {
				EncryptedStore eStore = EncryptedStore.getInstance(context);
				String clientId = eStore.getString("client_id");
				String clientSecret = eStore.getString("client_secret");
				Auth auth = new Auth(context, clientId, clientSecret);
				authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
			}catch (NotAuthenticatedException ex){
				throw new ContextException("Authentication required to set Historical context states.",ex);
			}catch (Exception ex){
				throw new ContextException("Error trying to set Historical context states.",ex);
			}
			//AUTHORIZE PROCESS ENDS HERE

			RestClient rclient = new RestClient(Settings.getItemsURL());
			rclient.addHeader("authorization", authorization);
			rclient.addHeader("Content-Type", "application/json");
			try{
				rclient.setBody(toSend.toString());
				RestResponse response =rclient.execute(2);

				// Only 201 counts as success for historical writes. Errors thrown by throwOnError
				// are caught below and wrapped in ContextException.
				if (201 != response.getStatusCode())
					RequestUtils.throwOnError(response);
			}
			catch (Exception ex) {
				throw new ContextException("Error trying to set Historical context states.", ex);
			}

		}
	}

	/**
	 * Queries the Historical states that match a set of filters.
	 * 
	 * @param context
	 * 				the Android context.
	 * @param types
	 * 				the context types to query for.
	 * @param deviceIds
	 * 				the device ids to query for.
	 * @param providers
	 * 				the provider to query states for (not applied to the query).
	 * @return the list of returned states.
	 */

	public List<Item> queryHistorical(final Context context,	final List<String> types,
									  final List<String> deviceIds, final List<String> providers) throws ContextException {
		// The provider list is never forwarded; null goes in its place, so results are not
		// filtered by provider.
		return ContextRestClient.fetchItems(context, types, deviceIds, null);
	}

	/**
	 * Set states for a particular subject.
	 * 
	 * @param context
	 *				   the Android context.
	 * @param item
	 *				   the items with the states to set for the subjects.
	 */
	public void setContextStates (final Context context, final List<Item> item) throws ContextException {
		// check each item has at least a context type and a state value
		if (item == null || item.size() == 0){
			throw new ContextException("A list with at least one context state item is required");
		}
		for (Item nItem : item) {
			String stateValue = ItemHelper.getStateValue(nItem);
			// A null context type, or a null or empty state value, rejects the whole list. No item
			// is sent.
			if(nItem.getContextType() == null || stateValue == null ||
					stateValue.length() == 0)
				throw new ContextException("Type and Value are required");
		}

		//AUTHORIZE PROCESS STARTS HERE
		String authorization;
		try{

			EncryptedStore eStore = EncryptedStore.getInstance(context);
			String clientId = eStore.getString("client_id");
			String clientSecret = eStore.getString("client_secret");
			Auth auth=new Auth(context, clientId, clientSecret);
			authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);

		}catch (NotAuthenticatedException ex){
			throw new ContextException("Authentication required to set context states.",ex);
		}catch (Exception ex){
			throw new ContextException("Error trying to set context states.",ex);
		}
		//AUTHORIZE PROCESS ENDS HERE
		try{
			RestClient rclient = new RestClient(Settings.getSensingState());
			rclient.addHeader("authorization", authorization);
			rclient.addHeader("Content-Type", "application/json");

			String deviceId;
			DeviceIdProvider dip = new DeviceIdProvider(context);
			// A ContextException thrown here is caught by the outer Exception handler. It is
			// rewrapped with the generic message and kept as the cause.
			try{
				deviceId = dip.getAndroidId();
			}catch (Exception e){
				throw new ContextException("Device ID could not be obtained because of " + e.getMessage() );
			}

			JSONArray subjectStateArray = new JSONArray();
			for (Item nItem : item) {
				subjectStateArray.put(new JSONObject(ItemHelper.serialize(nItem)));

			}

			// The body has the shape {"states":[...],"owner":{"device":{"runtime":<android id>}}}.
			JSONObject deviceJson = new JSONObject();
			deviceJson.put("runtime", deviceId);
			JSONObject ownerjson = new JSONObject();
			ownerjson.put("device",deviceJson);
			JSONObject data = new JSONObject();
			data.put("states", subjectStateArray);
			data.put("owner", ownerjson);
			
			rclient.setBody(data.toString());

			RestResponse r = rclient.execute(3);

			// This endpoint signals success with 204, unlike the 201 expected for historical
			// writes.
			if (204 != r.getStatusCode())
				RequestUtils.throwOnError(r);
		}catch(RestException re){
			// A RestException is wrapped as is; every other failure gets the generic message.
			throw new ContextException(re);

		} catch (Exception ex) {
			throw new ContextException("Error trying to set context states.", ex);
		}

	}
}

/*
 * Talks to the context REST endpoints for current and historical context states. Every request
 * follows the same order: check authorization with Utils.checkIfUserIsAuthorized, create an
 * IRestService from the factory for a URL taken from Settings or from the request, add the
 * Authorization header built from the access token, attach a JSON body or query parameters,
 * execute, and hand any unexpected status code to Utils.errorMessage. Items are turned into JSON
 * and back through ItemHelper. Other failures are mostly wrapped in ContextException, while the
 * historical upload reports malformed items as IllegalArgumentException.
 */
package com.intel.context.core;

import android.content.Context;

import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.common.DeviceInfoProvider;
import com.intel.common.Settings;
import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContextStateService {
	private IRestServiceFactory restServiceFactory = new RestServiceFactory();
	private IAuthInternal authInternal;

	public ContextStateService(IAuthInternal authInternal) {
		this.authInternal = authInternal;
	}

	private DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider();

	public void setContextStates(final List<Item> states,final Context context) throws ContextException,
			RestException {
		// Validation runs before the authorization check and before any network call, so an empty
		// list, or an item with no type or an empty serialized value, fails fast without
		// contacting the server.
		if(states == null ||  states.size() == 0){
			throw new ContextException("A list with at least one context state item is required");
		}else{
			for (Item item : states) {
				String value = ItemHelper.getStateValue(item);
				
				if(item.getContextType() == null || value == null ||value.length() == 0 ){
					throw new ContextException("Type and Value are required");
				}
			}
		}
			
		Utils.checkIfUserIsAuthorized(authInternal);

		try {
			IRestService service = restServiceFactory.create(Settings.getSensingState());
			addAuthHeader(service);
			service.addHeader("Content-Type", "application/json");

			// A failure to read the device ID surfaces as a ContextException, which the catch
			// below rethrows as is instead of wrapping it again.
			String device = getDeviceId(context);

			JSONArray statesJson = new JSONArray();
			for (Item item : states) {
				statesJson.put(new JSONObject(ItemHelper.serialize(item)));
			}

			// The body has the shape {states: [...], owner: {device: {runtime: <device id>}}},
			// tying every state in the list to this device.
			JSONObject runtime = new JSONObject();
			runtime.put("runtime", device);

			JSONObject owner = new JSONObject();
			owner.put("device", runtime);

			JSONObject data = new JSONObject();
			data.put("states", statesJson);
			data.put("owner", owner);

			service.setObject(data.toString());

			ServiceResponse response = service.executeResponse(IRestService.PUT);
			// The PUT counts as successful only when the server answers 204 No Content; any other
			// code, including 200, goes to Utils.errorMessage.
			if (response.getResponseCode() != IRestService.HTTP_NO_CONTENT) {
				Utils.errorMessage(response);
			}

		} catch (ContextException e) {
			throw e;
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			throw new ContextException("Error trying to set context states.", e);
		}
	}

	/**
	 * Reads the device ID through the locator from DeviceInfoProvider and turns any exception from
	 * that read into a ContextException carrying the original message.
	 */
	private String getDeviceId(Context context) throws ContextException {
		AwareServiceLocator locator = deviceInfoProvider.getLocator(context);

		String deviceId = null;
		try {
			deviceId = locator.readDeviceId();
		} catch (Exception e) {
			throw new ContextException("Device ID could not be obtained because of " + e.getMessage());
		}

		return deviceId;
	}

	public List<Item> getContextStates(final List<String> types, final List<String> devices, final List<String> activities) throws ContextException,
			RestException {

		List<Item> items = new ArrayList<Item>();
		
		Utils.checkIfUserIsAuthorized(authInternal);

		try {
			IRestService service = restServiceFactory.create(Settings.getSensingState());
			addAuthHeader(service);
			
			JSONObject filters = new JSONObject();

			// Types are added only when the list is non-empty, while devices and activities are
			// added whenever they are non-null, so types [a] with devices [] gives {types: [a],
			// devices: []}.
			if(types != null && types.size() > 0){
				JSONArray type = new JSONArray();
				for (String t : types) {
					type.put(t);
				}
				filters.put("types", type);
			}
			
			if(devices != null){
				JSONArray devs = new JSONArray();
				for (String d : devices) {
					devs.put(d);
				}
				filters.put("devices", devs);
			}
			
			if(activities != null){
				JSONArray acts = new JSONArray();
				for (String d : activities) {
					acts.put(d);
				}
				filters.put("activities", acts);
			}

			// With no filters at all the $filter parameter is left out rather than sent as an
			// empty object.
			if (filters.length() > 0) {
				service.addParam("$filter", filters.toString());
			}

			ServiceResponse response = service.executeResponse(IRestService.GET);
			
			if(response.getResponseCode() != IRestService.HTTP_OK){
				Utils.errorMessage(response);
			}else{
				// Items are read from data.items of the response and deserialized one at a time in
				// server order; if the status is not 200 and Utils.errorMessage returns normally,
				// the empty list is returned.
				JSONArray jsonArray = response.getJson().getJSONObject("data").getJSONArray("items");
				Item item = null;
				for (int j = 0; j < jsonArray.length(); j++) {
					item = ItemHelper.deSerialize(jsonArray.getJSONObject(j).toString());
					items.add(item);
				}
			}

			return items;
		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			throw new ContextException("Error trying to get context states.", e);
		}
	}

	public void setHistoricalStates(final List<Item> items) throws ContextException, RestException {
		// An empty list returns at once, without checking authorization or contacting the server.
		if (items.isEmpty()) {
			return;
		}

		// JSON body
		JSONObject body = new JSONObject();
		// Building the body before the authorization check means an item that
		// ItemHelper.toHistorical cannot turn into JSON fails with IllegalArgumentException first;
		// the body has the shape {data: {items: [...]}}.
		try {
			JSONObject data = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (Item item : items) {
				JSONObject jsonObject = new JSONObject(ItemHelper.toHistorical(item));
				jsonArray.put(jsonObject);
			}
			data.put("items", jsonArray);
			body.put("data", data);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Invalid Item: " + e.getMessage());
		}

		Utils.checkIfUserIsAuthorized(authInternal);
		
		IRestService service = restServiceFactory.create(Settings.getItemsURL());
		addAuthHeader(service);
		service.addHeader("Content-Type", "application/json");
		try {

			service.setObject(body.toString());

			ServiceResponse response = service.executeResponse(IRestService.POST);
			// The upload counts as done only on 201 Created.
			if (response.getResponseCode() != IRestService.HTTP_CREATED) {
				Utils.errorMessage(response);
			}

		} catch (RestException e) {
			throw e;
		} catch (Exception e) {
			throw new ContextException("Error trying to set Historical context states.", e);
		}
	}

	public Page getHistoricalPage(Context context, final HistoricalRequest request) throws ContextException, RestException {
		Utils.checkIfUserIsAuthorized(authInternal);

		IRestService service = null;

		// A URL supplied by the request is used as is, with none of the query options below added;
		// otherwise the items URL is used and parameters are built from the QueryOption.
		if (request.getUrl() != null) {
			service = restServiceFactory.create(request.getUrl());
		} else {
			service = restServiceFactory.create(Settings.getItemsURL());
			QueryOption filter = request.getQueryOption();
			if (filter != null) {
				// ids and contextType are added once per element, so ids [x, y] produce two ids
				// parameters, while the remaining options are single values and limit and offset
				// are converted to strings.
				if (filter.getIds() != null) {
					for (String id : filter.getIds()) {
						service.addParam("ids", id);
					}
				}
				if (filter.getContextTypes() != null) {
					for (ContextType type : filter.getContextTypes()) {
						service.addParam("contextType", type.getIdentifier());
					}
				}
				if (filter.getOwners() != null) {
					service.addParam("owners", filter.getOwners());
				}
				if (filter.getProviders() != null) {
					service.addParam("providers", filter.getProviders());
				}
				if (filter.getClientCreatedTimeBefore() != null) {
					service.addParam("clientCreatedTimeBefore", filter.getClientCreatedTimeBefore());
				}
				if (filter.getClientCreatedTimeAfter() != null) {
					service.addParam("clientCreatedTimeAfter", filter.getClientCreatedTimeAfter());
				}
				if (filter.getServerCreatedTimeBefore() != null) {
					service.addParam("serverCreatedTimeBefore", filter.getServerCreatedTimeBefore());
				}
				if (filter.getServerCreatedTimeAfter() != null) {
					service.addParam("serverCreatedTimeAfter", filter.getServerCreatedTimeAfter());
				}
				if (filter.getServerModifiedTimeBefore() != null) {
					service.addParam("serverModifiedTimeBefore", filter.getServerModifiedTimeBefore());
				}
				if (filter.getServerModifiedTimeAfter() != null) {
					service.addParam("serverModifiedTimeAfter", filter.getServerModifiedTimeAfter());
				}
				if (filter.getFilter() != null) {
					service.addParam("$filter", filter.getFilter().toMongoDBString());
				}
				if (filter.getFields() != null) {
					service.addParam("$fields", filter.getFields());
				}
				if (filter.getLimit() != null) {
					service.addParam("$limit", String.valueOf(filter.getLimit()));
				}
				if (filter.getOffset() != null) {
					service.addParam("$offset", String.valueOf(filter.getOffset()));
				}
				if (filter.getOrderby() != null) {
					service.addParam("$orderby", filter.getOrderby());
				}
			}
		}
		addAuthHeader(service);
		Page page = service.executeResponse(IRestService.GET, Page.class);
		// The Page keeps the request's QueryOption and the Android context so the caller can see
		// which filter produced it.
		page.setOptions(request.getQueryOption()); // set the original request (including
										// the filter)
		page.setContext(context);
		return page;
	}

	/**
	 * Builds the header as the token type, a space, then the token, so type T and token K give "T
	 * K"; the access token is fetched once for each part.
	 */
	private void addAuthHeader(IRestService service) {
		service.addHeader("Authorization", authInternal.getAccessToken().getTokenType() + " "
				+ authInternal.getAccessToken().getToken());
	}
}

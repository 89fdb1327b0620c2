package com.intel.context.core;

import android.content.Context;

import com.intel.common.Settings;
import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST client helper that is going to get the context information from the
 * Context Service
 * 
 */
public final class ContextRestClient
{
	/**
	 * Fetches current context items from the server
	 * 
	 * @throws ContextException
	 *             if there is no user authenticated or the request fails
	 */
	public static List<Item> fetchItems(final Context context, List<String> types, 
			List<String> devices, List<String> activities) throws ContextException
	{					
		// Stays empty when the server returns no items.
		List<Item> items = new ArrayList<Item>();
		String authorization = null;
		try
		{
			EncryptedStore store = EncryptedStore.getInstance(context);
			String consumerKey = store.getString("client_id");
			String consumerSecret = store.getString("client_secret");

			// obtain an Authorization header to perform REST
			Auth auth = new Auth(context, consumerKey, consumerSecret);
			// Client credentials from the encrypted store produce a user-level Authorization
			// header. If no user is signed in, NotAuthenticatedException is raised here.
			authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
		} 
		catch (NotAuthenticatedException e)
		{
			// Kept apart from other failures by its own message, with the cause attached.
			throw new ContextException("Authentication required to get context states.", e);
		}
		catch (Exception e)
		{
			throw new ContextException("Error trying to get context states.", e);
		}
		
		// now make the actual REST request
		try
		{
			RestClient client = new RestClient(Settings.getSensingState());
			client.addHeader2("authorization", authorization);
			
			JSONObject json = new JSONObject();
			// An empty types list adds no filter. Empty devices or activities lists still send an
			// empty array.
			if(types != null && types.size() > 0)
			{
				JSONArray array = new JSONArray();
				for(String t : types)
				{
					array.put(t);
				}
				json.put("types", array);
			}
			
			if(devices != null)
			{
				JSONArray array = new JSONArray();
				for(String d: devices)
				{
					array.put(d);
				}
				json.put("devices", array);
			}
			
			if (activities != null) 
			{
				JSONArray array = new JSONArray();
				for(String a: activities)
				{
					array.put(a);
				}
				json.put("activities", array);
			}
			
			// $filter is sent only when at least one list was given, as one JSON object. For
			// example, types ["t1"] alone gives {"types":["t1"]}.
			if(json.length() > 0)
			{
				client.addQueryParam("$filter", json.toString());			
			}
			
			// execute request and check response
			RestResponse response = client.execute(1);
			// Items are parsed only on status 200. Any other status goes to
			// RequestUtils.throwOnError.
			if (response.getStatusCode() != 200)
			{
				RequestUtils.throwOnError(response);
			}
			else
			{
				JSONObject data = null;
				
				JSONObject responseJson = response.getJson();
				// Expects a body of the form {"data":{"items":[...]}}. A missing key throws a
				// JSONException, which is wrapped below.
				data = responseJson.getJSONObject("data");
				
				// get the array of items
				JSONArray itemsArray = data.getJSONArray("items");

				// now create item objects and add them to the result list
				Item item = null;

				for (int i = 0; i < itemsArray.length(); i++)
				{
					// Each element is turned back into text because deSerialize takes a string.
					item = ItemHelper.deSerialize(itemsArray.getJSONObject(i).toString());
					items.add(item);
				}
			}
		}
		catch (RestException e)
		{
			// Wrapped without a new message, so the RestException's own message is kept.
			throw new ContextException(e);
		}
		catch (Exception e)
		{
			// Also catches JSON and parsing errors.
			throw new ContextException("Error trying to get context states.", e);
		}

		return items;
	}

	/**
	 * Fetches Historical context results from the server giving the HistoricalQuery object
	 * 
	 * @throws ContextException
	 *             if there is no user authenticated or the request fails
	 */
	public final Page fetchHistorical(final Context context, final HistoricalRequest query)
			throws ContextException
	{
		Page page = null;
		String authorization = null;
		try
		{
			EncryptedStore store = EncryptedStore.getInstance(context);
			String consumerKey = store.getString("client_id");
			String consumerSecret = store.getString("client_secret");

			// obtain an Authorization header to perform REST
			Auth auth = new Auth(context, consumerKey, consumerSecret);
			authorization = auth.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
		} 
		catch (NotAuthenticatedException e)
		{
			throw new ContextException("Authentication required to get Historical context states.", e);
		}
		catch (Exception e)
		{
			throw new ContextException("Error trying to get Historical context states.", e);
		}
		
		// now make the actual REST request.
		// If the query carries a URL it is used as is, otherwise the items URL
		// is used with the query options as parameters
		RestClient client = null;
		
		// if URL is different from null, then use it
		if(query.getUrl() != null)
		{
			// query must be non-null. A URL in the query is used as is, and its options are not
			// added as parameters.
			client = new RestClient(query.getUrl());
		}
		else
		{
			client = new RestClient(Settings.getItemsURL());
			QueryOption options = query.getQueryOption();
			if(options != null)
			{
				// Using the options to request the Historical through Items service
				if(options.getIds() != null)
				{
					for(String id : options.getIds())
					{
						// Repeated parameter: one "ids" entry per id, and likewise one
						// "contextType" entry per type.
						client.addQueryParam("ids", id);
					}
				}
				
				if(options.getContextTypes() != null)
				{
					for(ContextType type : options.getContextTypes())
					{
						client.addQueryParam("contextType", type.getIdentifier());
					}
				}
				
				if(options.getOwners() != null)
				{
					client.addQueryParam("owners", options.getOwners());
				}
				
				if(options.getProviders() != null)
				{
					client.addQueryParam("providers", options.getProviders());
				}
				
				if(options.getClientCreatedTimeBefore() != null)
				{
					client.addQueryParam("clientCreatedTimeBefore", options.getClientCreatedTimeBefore());
				}
				
				if(options.getClientCreatedTimeAfter() != null)
				{
					client.addQueryParam("clientCreatedTimeAfter", options.getClientCreatedTimeAfter());
				}
				
				if(options.getServerCreatedTimeBefore() != null)
				{
					client.addQueryParam("serverCreatedTimeBefore", options.getServerCreatedTimeBefore());
				}
				
				if(options.getServerCreatedTimeAfter() != null)
				{
					client.addQueryParam("serverCreatedTimeAfter", options.getServerCreatedTimeAfter());
				}
				
				if(options.getServerModifiedTimeBefore() != null)
				{
					client.addQueryParam("serverModifiedTimeBefore", options.getServerModifiedTimeBefore());
				}
				
				if(options.getServerModifiedTimeAfter() != null)
				{
					client.addQueryParam("serverModifiedTimeAfter", options.getServerModifiedTimeAfter());
				}
				
				if(options.getFilter() != null)
				{
					client.addQueryParam("$filter", options.getFilter().toMongoDBString());
				}
				
				if(options.getFields() != null)
				{
					client.addQueryParam("$fields", options.getFields());
				}
				
				if(options.getLimit() != null)
				{
					// Numbers are sent as decimal strings, e.g. a limit of 50 becomes "$limit=50".
					client.addQueryParam("$limit", String.valueOf(options.getLimit()));
				}
				
				if(options.getOffset() != null)
				{
					client.addQueryParam("$offset", String.valueOf(options.getOffset()));
				}
				
				if(options.getOrderby() != null)
				{
					client.addQueryParam("$orderby", options.getOrderby());
				}
			}
		}
		
		// Added after the client is chosen, so both URL paths carry the header.
		client.addHeader2("authorization", authorization);
		try
		{
			// Only RestException is wrapped here. Other exceptions propagate unchanged.
			page = client.executeAs(1, Page.class);
			// The options are attached even when the query URL was used instead of them.
			page.setOptions(query.getQueryOption());
			page.setContext(context);
		} catch (RestException e) {
			throw new ContextException("Error trying to get Historical context states.", e);
		}

		return page;
	}
}

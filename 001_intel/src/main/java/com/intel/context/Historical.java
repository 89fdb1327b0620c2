package com.intel.context;

import android.content.Context;

import com.intel.context.callbacks.query.HistoricalQuery;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.Item;
import com.intel.context.sync.CloudSyncException;
import com.intel.errors.ServiceLocator;
import com.intel.context.exception.ContextException;

import java.util.List;

/**
 * A historical item is an item that was sensed in the past,
 * either locally or remotely.
 * It is possible to do a query or set queries for remote items.
 *
 */
public class Historical {
	
	private Context context;
	
	
	public Historical(Context appContext){
		context = appContext;
	}
	
	/**
	 * Query historical context.
	 * @param query
	 * the structure representing a Query
	 * @return
	 * the {@link Page} containing the result of the query from cloud storage
	 * @throws ContextException
	 * if some error occurs during the query
	 */
	public final Page getItem(QueryOption query) throws ContextException {
		// A null link marks this as a new query built from the query option.
		return getItem(query, null);
	}
	
	/**
	 * <p>
	 * Query for a next page for a previously performed {@link #getItem(QueryOption) getItem} query,
	 * identifying the query by a "next" link.
	 * </p>	
	 * @param linkUrl it can be obtained from {@link Page#getNext()}
	 * @return
	 * the {@link Page} containing the result of the query from cloud storage
	 * @throws ContextException
	 * if some error occurs during the query
	 */
	public final Page getItem(String linkUrl) throws ContextException {
		// A null query option means the link alone identifies the page to fetch.
		return getItem(null, linkUrl);
	}
	
	/**
	 * Query historical context.
	 * This operation can be used to perform new queries or obtain pages for former queries.
	 * @param query
	 * the structure representing a Query
	 * @param linkUrl
	 * the link to a next page of a former query
	 * @return
	 * the {@link Page} containing the result of the query from cloud storage
	 * @throws ContextException
	 * if some error occurs during the query
	 */
	public final Page getItem(QueryOption query, String linkUrl) throws ContextException {
		// Both values are set as given, nulls included; which one is used is left to the context
		// client.
		HistoricalQuery historicalQuery = new HistoricalQuery();
		historicalQuery.setQueryOption(query);
		historicalQuery.setLinkUrl(linkUrl);
		try {
			return ServiceLocator.getContextClient(context).
											queryHistorical(historicalQuery);
		} catch (CloudSyncException e) {
			// Only the message is carried over; the CloudSyncException cause and its stack trace
			// are not attached.
			throw new ContextException(e.getMessage());
		}
	}
	
	/**
	 * Store a collection of items to cloud
	 * @param items
	 * the list of items
	 */
	public final void setItem(List<Item> items)
	                         throws ContextException {
		// A null list is rejected before the context client is contacted; an empty list is passed
		// through.
		if (items == null) {
			throw new NullPointerException("items parameter cannot be null");
		}
		
		try {
			ServiceLocator.getContextClient(context).
								storeItems(items);
		} catch (CloudSyncException e) {
			throw new ContextException(e.getMessage());
		}
	}
}

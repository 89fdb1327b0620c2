package com.intel.context;

import android.content.Context;

import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.provider2.SyncException;
import com.intel.context.exception.ContextException;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.Item;
import com.intel.util.ContextLocator;

import java.util.List;

/**
 * This class is the main entry point to the Historical API
 */
public class Historical {

    private Context context;

    /**
     * Historical constructor
     * @param context The Context object used to reach the context provider
     */
    public Historical(Context context){
        this.context = context;
    }

    /**
     * Query the available items of context data, using previously obtained Query options instance
     * @param availableQuery Optional parameter Query options that define correct criteria for sending query
     * @return Page Object representing the contents of the page representing the result of the query
     * @throws ContextException the context exception
     */
    public final Page getItem(QueryOption availableQuery)
            throws ContextException {
        // Delegates with a null URL.
        return getItem(availableQuery, null);
    }

    /**
     * Get items of context data, using previously obtained URL instance
     * @param url URL address of page we want to get
     * @return Page Object representing the contents of the page representing the result of the query
     * @throws ContextException the context exception
     */
    public final Page getItem(String url) throws ContextException {
        return getItem(null, url);
    }

    /**
     * Query the available items of context data, using previously obtained Query options instance and
     * the URL from the paged result
     * @param query Specifies the parameters of the query
     * @param url URL address of page we want to get
     * @return Page Object representing the contents of the page representing the result of the query
     * @throws ContextException the context exception
     */
    public final Page getItem(QueryOption query, String url)
            throws ContextException {
        // Either argument may be null, and both go to the provider unchanged in a single request.
        HistoricalRequest action = new HistoricalRequest();
        action.setQuery(query);
        action.setLinkUrl(url);
        try {
            // The provider is looked up from the stored context on every call.
            return ContextLocator.getContextProvider(context).getHistoricalItems(action);
        } catch (SyncException e) {
            // Only the message is kept, so the cause of the SyncException is not attached.
            throw new ContextException(e.getMessage());
        }
    }
    
    /**
     * Stores a list of items
     * @param items A list of Item objects to be stored
     * @throws ContextException the context exception
     */
    public final void setItem(List<Item> items) throws ContextException {
        // Null is rejected with NullPointerException, not ContextException. An empty list still
        // goes to the provider.
        if (items == null)
            throw new NullPointerException("items parameter cannot be null");

        try {
            ContextLocator.getContextProvider(context).storeItems(items);
        } catch (SyncException e) {
            throw new ContextException(e.getMessage());
        }
    }
}

package com.intel.context.historical;

import android.content.Context;
import android.util.Log;

import com.intel.common.ActivityRegression;
import com.intel.context.Historical;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.errors.JsonDeserializable;
import com.intel.context.exception.InvalidRangeParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response when querying for a page, either by filters (HistoricalQuery) or for offsets to more pages ({@link QueryOption}).
 * Includes functions related with the  iterable.
 *
 */
public final class Page extends ActivityRegression implements JsonDeserializable, RowIterator {


	/**
	 * Array of results. ({@link Item}).
	 */
	private JSONArray items;

	/**
	 * Iterator filtering tools. {@link QueryOption}.
	 */
	private QueryOption options;

	/** Android context used to run the page queries. */
	private Context context;



	/**
	 * Return a list of items ({@link Item}) contained in this page.
	 * @return list of items
	 * @throws JSONException 
	 */
	public final List<Item> getItems() throws JSONException{
		List<Item> newItems = new ArrayList<Item>();
		// Items are parsed again on every call into a new list. This throws NullPointerException
		// if jsonToObject has not populated items. One malformed entry aborts the whole list.
		for(int x=0;x<items.length();x++){
			newItems.add(ItemHelper.fromHistorical(items.getJSONObject(x).toString()));
		}
		return newItems;
	}

	/**
	 * Specifies the QueryOption where the current iterator is using to browse through pages.
	 * @param value the QueryOption to set to the iterator
	 */
	public final void setOptions(QueryOption value){
		options=value;
	}

	/**
	 * Sets the context of the iterator.
	 *
	 * @param value
	 */
	public final void setContext(Context value){
		context=value;
	}

	/**
	 * Converts a json object into a Page object and populates this object.
	 * @param objJson
	 * @throws JSONException
	 */
	@Override
	public final void jsonToObject(JSONObject objJson) throws JSONException {

		// The response must wrap everything in a "data" object. The superclass reads the paging
		// fields from it and items come from data.items.
		JSONObject jobj = objJson.getJSONObject("data");

		super.jsonToObject(jobj);
		items = jobj.getJSONArray("items");

	}
	
	@Override
	public final void next() throws InvalidRangeParameter {
		// If the fetch fails, this page keeps its old contents, because copyFrom runs only after a
		// successful fetch.
		if (!hasNext()){
			throw new InvalidRangeParameter("Invalid range parameter.");
		}
		
		try
		{
			Log.d("CspAndroid", "nextLink " + nextLink);
			Historical historical = new Historical(context);
			Page iterator = historical.getItem(nextLink);
			Log.d("CspAndroid", "iterator " + iterator.toString());
			this.copyFrom(iterator);
			currentPage++;
		}
		catch(Exception ex)
		{
			throw new InvalidRangeParameter("Error in next()", ex);	
		}
	}
	
	@Override
	public final void previous() throws InvalidRangeParameter {
		if (!hasPrevious()){
			throw new InvalidRangeParameter("Invalid range parameter.");
		}
		
		try
		{
			Historical historical = new Historical(context);			
			Page iterator = historical.getItem(previousLink);
			this.copyFrom(iterator);
			currentPage--;
		}
		catch(Exception ex)
		{
			throw new InvalidRangeParameter("Error in previous()", ex);	
		}
	}
	
	@Override
	public final void position(int index) throws InvalidRangeParameter {
		QueryOption option = this.options;
		
		// Page numbers are 1-based; 0 and negative values are rejected.
		if (index <= 0){
			throw new InvalidRangeParameter("The page number must be greater than 0.");
		}			
	
		// Requires options set through setOptions, and checks the requested index.
		if (this.hasPage(index) && option != null){
			try
			{
				// Converts the 1-based index to a row offset; with pageSize 20, index 3 gives
				// offset 40.
				int offsetValue = (index * this.pageSize) - this.pageSize; //The actual offset - pageSize must be take to access to the correct page
				// This mutates the QueryOption passed to setOptions, so its caller sees the new
				// offset.
				option.setOffset(offsetValue);			
				Historical historical = new Historical(this.context);
				Page iterator = historical.getItem(option, null);
				
				this.copyFrom(iterator);
				this.currentPage = index;
			}
			catch(Exception ex)
			{
				throw new InvalidRangeParameter("Error in previous()", ex);	
			}			
		}
		else{
			throw new InvalidRangeParameter("Invalid range parameter.");
		}
	}

	
	/**
	 * Copies only the paging fields and items. currentPage, options and context stay, and callers
	 * update currentPage themselves.
	 */
	private void copyFrom(Page iterator){
		this.totalResults = iterator.totalResults;
		this.totalPages = iterator.totalPages;
		this.pageSize = iterator.pageSize;
		this.nextLink = iterator.nextLink;
		this.previousLink = iterator.previousLink;		
		this.items = iterator.items;
	}
}

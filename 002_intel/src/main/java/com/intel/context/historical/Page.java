/*
 * Holds one page of historical items parsed from a JSON response and moves between pages by
 * fetching them again through Historical. jsonToObject fills the paging fields and the raw item
 * array. next, previous and position each fetch a new Page, copy its fields into this one through
 * copyFrom, and then adjust currentPage. setContext and setOptions supply the context and query
 * that those fetches use.
 */
package com.intel.context.historical;

import android.content.Context;

import com.intel.common.PagingInfo;
import com.intel.context.Historical;
import com.intel.context.exception.InvalidRangeParameter;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.util.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Page extends PagingInfo implements RowIterator, JsonModel {
    private QueryOption options;
    private JSONArray items;
    private Context context;

    /**
     * Builds a new list on each call by turning every stored JSON object back into a string and
     * parsing it with ItemHelper.fromHistorical. items is set only by jsonToObject and copyFrom,
     * so one of them must have run first.
     */
    public final List<Item> getItems() throws JSONException {
        List<Item> values = new ArrayList<Item>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject json = items.getJSONObject(i);
            String value = json.toString();
            values.add(ItemHelper.fromHistorical(value));
        }
        return values;
    }

    public final void setOptions(QueryOption options) {
        this.options = options;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * Expects the payload wrapped in a "data" object that holds both the paging fields, read by
     * the PagingInfo parsing, and the "items" array.
     */
    @Override
    public final void jsonToObject(JSONObject objJson) throws JSONException {
        JSONObject jsonObj = objJson.getJSONObject("data");
        super.jsonToObject(jsonObj);
        items = jsonObj.getJSONArray("items");
    }

    @Override
    public final void next() throws InvalidRangeParameter {
        // hasNext is checked before anything is fetched, so moving past the last page fails at
        // once.
        if (!this.hasNext()) {
            throw new InvalidRangeParameter("Invalid range parameter.");
        }

        try {
            Historical historical = new Historical(context);

            Page nextPage = historical.getItem(nextLink);

            copyFrom(nextPage);

            // currentPage advances only after the fetched page has been copied, so a failed fetch
            // leaves the position unchanged.
            currentPage++;
        } catch (Exception e) {
            // Any failure from the fetch is rewrapped as InvalidRangeParameter with the cause
            // kept.
            throw new InvalidRangeParameter("Error in next()", e);
        }
    }

    @Override
    public final void previous() throws InvalidRangeParameter {
        if (!this.hasPrevious()) {
            throw new InvalidRangeParameter("Invalid range parameter.");
        }

        try {
            Historical historical = new Historical(context);
            Page previousPage = historical.getItem(previousLink);
            copyFrom(previousPage);

            currentPage--;
        } catch (Exception e) {
            throw new InvalidRangeParameter("Error in previous()", e);
        }
    }

    @Override
    public final void position(int pageNumber) throws InvalidRangeParameter {
        QueryOption q = this.options;

        if (pageNumber <= 0) {
            throw new InvalidRangeParameter("The page number must be greater than 0.");
        }

        if (!this.hasPage(pageNumber) || q == null) {
            throw new InvalidRangeParameter("Invalid range parameter.");
        }

        try {
            // Converts the one-based page number to a zero-based item offset: page 3 with 10 items
            // per page gives 30 - 10 = 20. The offset is written into the stored QueryOption
            // itself, so later queries that use that object keep it.
            int offSet = pageNumber * this.itemsPerPage;
            q.setOffset(offSet - this.itemsPerPage);
            Historical historical = new Historical(context);
            Page page = historical.getItem(q, null);
            copyFrom(page);

            currentPage = pageNumber;
        } catch (Exception e) {
            throw new InvalidRangeParameter("Error in previous()", e);
        }
    }

    /**
     * Copies the paging fields and items but not options, context or currentPage, which the
     * callers set themselves.
     */
    private void copyFrom(Page page) {
        currentItemCount = page.currentItemCount;
        totalItems = page.totalItems;
        itemsPerPage = page.itemsPerPage;
        nextLink = page.nextLink;
        previousLink = page.previousLink;
        items = page.items;
    }

}

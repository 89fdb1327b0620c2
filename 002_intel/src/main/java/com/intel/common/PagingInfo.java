package com.intel.common;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.util.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PagingInfo class implements the com.intel.util.JsonModel interface and contains information about a certain page.
 *
 */
public class PagingInfo implements JsonModel {
    protected int currentPage = 1;
    protected Integer currentItemCount;
    protected Integer totalItems;
    protected Integer itemsPerPage;
    protected String nextLink;
    protected String previousLink;
    private String kind;
    private String pagingLinkTemplate;

    /**
     * Default constructor
     */
    public PagingInfo () {}

    /**
     * Constructor that takes a JSONObject and buils the PagingInfo object from this one
     * @param objJson JSONOBject that contains all the necessary information to create the object
     * @throws JSONException Exception thrown when there is a problem with the JSON value
     */
    public PagingInfo(JSONObject objJson) throws JSONException {
        jsonToObject(objJson);
    }

    /**
     * Initializes the object based on a JSON object (de-serialize)
     * @param objJson JSONobject with the information for the {@link PagingInfo}
     * @throws JSONException Exception thrown when there is a problem with the JSON value
     */
    @Override
    public void jsonToObject(JSONObject objJson) throws JSONException {
        currentItemCount = AwareClientUtils.getJsonInteger(objJson, "currentItemCount");
        totalItems = AwareClientUtils.getJsonInteger(objJson, "totalItems");
        itemsPerPage = AwareClientUtils.getJsonInteger(objJson, "itemsPerPage");
        nextLink = AwareClientUtils.getJsonString(objJson, "nextLink");
        previousLink = AwareClientUtils.getJsonString(objJson, "previousLink");
        pagingLinkTemplate = AwareClientUtils.getJsonString(objJson, "pagingLinkTemplate");
        // Null counts become 0 so hasNext and hasPage can unbox them. currentItemCount stays
        // nullable.
        itemsPerPage = (itemsPerPage == null ? 0 : itemsPerPage );
        totalItems = (totalItems == null ? 0 : totalItems );
        // kind is only assigned when the key is present, so otherwise it keeps its previous value.
        if(objJson.has("kind"))
            kind = objJson.getString("kind");
    }

    /**
     * Used to serialize the object. It returns the object as a JSONObject
     * @return JSON representation of the PagingInfo object
     * @throws JSONException Exception thrown when there is a problem with the JSON value
     */
    public JSONObject objectToJson() throws JSONException {
        JSONObject objJson;
        objJson = new JSONObject();
        // org.json put removes the key for a null value, so null fields are absent from the
        // output.
        objJson.put("currentItemCount", currentItemCount);
        objJson.put("totalItems", totalItems);
        objJson.put("itemsPerPage", itemsPerPage);
        objJson.put("nextLink", nextLink);
        objJson.put("previousLink", previousLink);
        objJson.put("pagingLinkTemplate", pagingLinkTemplate);
        objJson.put("kind", kind);
        return objJson;
    }

    /**
     * Verifies if the result list has more pages
     * @return true if there is more data, false otherwise
     */
    public boolean hasNext(){
        // Needs jsonToObject to have run first. After the default constructor both fields are null
        // and unboxing throws NullPointerException. Example: 25 items at 10 per page on page 1
        // gives 25 > 10, so true. On page 3 it gives 25 > 30, so false. With itemsPerPage 0 it is
        // true whenever any items exist.
        return totalItems.intValue() > currentPage * itemsPerPage.intValue();
    }

    /**
     * Verifies if the page has a previous page
     * @return true if there is a previous page, false otherwise
     */
    public boolean hasPrevious(){
        return currentPage > 1;
    }

    /**
     * Verifies if a specific page exists by checking with page number and the number of items per page
     * @param pageNum page number to check in this result
     * @return true if the result object has a page with 'pageNum' number, false otherwise
     */
    public boolean hasPage(int pageNum){
        // Tests whether the first item index of the page is below the total. Example: at 10 per
        // page with 25 items, page 3 gives 20 < 25, true, and page 4 gives 30 < 25, false. Page 0
        // and negative pages also pass when any items exist.
        return pageNum * itemsPerPage - itemsPerPage < totalItems;
    }
}

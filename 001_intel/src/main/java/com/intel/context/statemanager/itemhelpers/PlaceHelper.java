/*
 * Fills a Place item from JSON by copying its "type" string; there is no writing direction. Only
 * Place items are accepted, and JSONException becomes IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.cloud.Place;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PlaceHelper is utility class that fills the Place item from its json form.
 */
public final class PlaceHelper extends BaseHelper
{
    private PlaceHelper()
    {

    }

    public static boolean isStateItem()
    {
        return true;
    }

    public static boolean isHistoricalItem()
    {
        return false;
    }

    public static void fromJson(Item item, String jsonValue)
    {
        if (item instanceof Place)
        {
            Place place = (Place) item;

            try
            {
                JSONObject json = new JSONObject(jsonValue);
                // getString runs before the isNull test, so a missing "type" key already throws
                // here and ends as IllegalArgumentException. The type is set only when the key
                // holds a value other than JSON null.
                String type = json.getString("type");

                if (!json.isNull("type"))
                    place.setType(type);
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        else
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
    }

}

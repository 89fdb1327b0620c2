/*
 * Converts a Private item, which reports as historical rather than state, to JSON with a "value"
 * object holding its type id and an "extension" object holding its stored JSON value. toJson
 * builds the two parts through getHistoricalValue and getHistoricalExtension, and fromJson hands
 * off to fromHistorical, which reads the same shape back.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.historical.Private;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrivateHelper extends BaseHelper
{
    private PrivateHelper()
    {

    }

    public static boolean isStateItem()
    {
        return false;
    }

    public static boolean isHistoricalItem()
    {
        return true;
    }

    public static void fromJson(Item item, String jsonValue)
    {
        fromHistorical(item, jsonValue);
    }

    /**
     * If either part fails to parse as a JSON object, the error is reported as missing mandatory
     * attributes. An IllegalArgumentException raised by the two getters passes through with its
     * own message.
     */
    public static String toJson(Item item)
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("value", new JSONObject(getHistoricalValue(item)));
            json.put("extension", new JSONObject(getHistoricalExtension(item)));
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("Not all mandatory attributes has been filled.");
        }


        return json.toString();
    }


    /**
     * The type id is required. For example, a type id of abc gives a value object whose only key
     * is "typeId", holding the string "abc".
     */
    public static String getHistoricalValue(Item item)
    {
        Private p = (Private) item;

        if (p.getTypeId() == null)
            throw new IllegalArgumentException("Not all mandatory attributes has been filled.");

        // the type id is quoted and escaped so it cannot break the json structure
        String historicalValue = "{\"typeId\": " + JSONObject.quote(p.getTypeId()) + "}";

        return historicalValue;
    }

    public static String getHistoricalExtension(Item item)
    {
        if (item instanceof Private)
        {
            Private privateObject = (Private) item;
            // A Private item with no value is rejected, so the extension part is mandatory when
            // writing.
            JSONObject extension = privateObject.getValue();

            if (extension == null)
                throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());

            return extension.toString();
        }
        else
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
    }

    /**
     * "typeId" inside "value" is required. "extension" is optional when reading and, when present,
     * is stored back on the item as its JSON text.
     */
    public static void fromHistorical(Item item, String historicalValue)
    {
        if (item instanceof Private)
        {
            Private privateObject = (Private) item;
            try
            {
                JSONObject json = new JSONObject(historicalValue);
                String typeId = json.getJSONObject("value").getString("typeId");
                privateObject.setTypeId(typeId);

                if (json.has("extension"))
                {
                    String extension = json.getJSONObject("extension").toString();
                    privateObject.setValue(extension);
                }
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

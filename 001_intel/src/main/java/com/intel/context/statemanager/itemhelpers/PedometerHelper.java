/*
 * Maps a Pedometer item to and from JSON holding the total under "currentSteps" and a "partOfDay"
 * object with six counts: midnight, night, morning, noon, afternoon and evening. toJson always
 * writes all seven numbers; fromJson requires only "currentSteps" and copies each period count
 * that is present. Both accept only Pedometer items and rethrow JSONException as
 * IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;

import org.json.JSONException;
import org.json.JSONObject;

public class PedometerHelper
{

    private PedometerHelper()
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

    /**
     * A missing "currentSteps" throws before any field changes. A missing "partOfDay" object or
     * period key leaves that count as the item already had it.
     */
    public static void fromJson(Item item, String jsonValue)
    {
        if (item instanceof Pedometer)
        {
            Pedometer pedometer = (Pedometer) item;

            try
            {
                JSONObject pedometerJsonObject = new JSONObject(jsonValue);
                // For example, a total of 120 with a "partOfDay" holding only "morning" at 80 sets
                // steps to 120 and morning to 80, and leaves the other five period counts
                // unchanged.
                pedometer.setSteps(pedometerJsonObject.getInt("currentSteps"));
                if (pedometerJsonObject.has("partOfDay"))
                {
                    JSONObject partOfDay = pedometerJsonObject.getJSONObject("partOfDay");
                    if (partOfDay.has("midnight"))
                        pedometer.setMidnightSteps(partOfDay.getInt("midnight"));
                    if (partOfDay.has("night"))
                        pedometer.setNightSteps(partOfDay.getInt("night"));
                    if (partOfDay.has("morning"))
                        pedometer.setMorningSteps(partOfDay.getInt("morning"));
                    if (partOfDay.has("noon"))
                        pedometer.setNoonSteps(partOfDay.getInt("noon"));
                    if (partOfDay.has("afternoon"))
                        pedometer.setAfternoonSteps(partOfDay.getInt("afternoon"));
                    if (partOfDay.has("evening"))
                        pedometer.setEveningSteps(partOfDay.getInt("evening"));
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

    /**
     * Counts are written as they are, with no range check, so JSON from here always carries every
     * key that fromJson looks for.
     */
    public static String toJson(Item item)
    {
        if (item instanceof Pedometer)
        {
            Pedometer pedometer = (Pedometer) item;

            // main json object
            JSONObject pedometerJsonObject = new JSONObject();

            // parent object for distribution activities
            JSONObject partOfDayJsonObject = new JSONObject();

            try
            {
                pedometerJsonObject.put("currentSteps", pedometer.getSteps());
                partOfDayJsonObject.put("midnight", pedometer.getMidnightSteps());
                partOfDayJsonObject.put("night", pedometer.getNightSteps());
                partOfDayJsonObject.put("morning", pedometer.getMorningSteps());
                partOfDayJsonObject.put("noon", pedometer.getNoonSteps());
                partOfDayJsonObject.put("afternoon", pedometer.getAfternoonSteps());
                partOfDayJsonObject.put("evening", pedometer.getEveningSteps());
                // The period object always goes in, even when all six counts are zero, so readers
                // can rely on "partOfDay" being present in output from this method.
                pedometerJsonObject.put("partOfDay", partOfDayJsonObject);
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }

            return pedometerJsonObject.toString();
        }
        else
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
    }

}

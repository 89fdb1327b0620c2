/*
 * Fills a NearbyRestaurants item from a JSON object whose "restaurants" array holds one object per
 * restaurant. Each entry is read field by field into local values, with defaults for optional
 * fields, then passed to one Restaurant constructor and added to the item in array order. Only the
 * reading direction exists here. The class accepts only NearbyRestaurants items and rethrows
 * JSONException as IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import android.location.Location;

import com.intel.context.item.Item;
import com.intel.context.item.cloud.NearbyRestaurants;
import com.intel.context.item.cloud.nearbyrestaurants.Restaurant;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyRestaurantsHelper extends BaseHelper
{
    private NearbyRestaurantsHelper()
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
     * Entries go through add one at a time, so a malformed entry stops the loop after the earlier
     * restaurants have already been added to the item.
     */
    public static void fromJson(Item item, String jsonValue)
    {
        if (item instanceof NearbyRestaurants)
        {
            NearbyRestaurants nearbyRestaurants = (NearbyRestaurants) item;

            try
            {
                JSONObject jsonItem = new JSONObject(jsonValue);

                // isNull is true for both a missing key and a JSON null, so either case leaves the
                // item untouched instead of failing.
                if (jsonItem.isNull("restaurants"))
                    return;

                JSONArray restaurantJsonArray = jsonItem.getJSONArray("restaurants");

                for (int i = 0; i < restaurantJsonArray.length(); i++)
                {
                    JSONObject restaurantJsonObject = restaurantJsonArray.getJSONObject(i);

                    // nearby restaurants parameters
                    Location location = null;
                    // Defaults used when a key is absent: null for text and location, -1 for price
                    // and rating, and an empty facility map.
                    String phone = null, website = null;
                    int price = -1;
                    float rating = -1;
                    HashMap<String, Boolean> facilities = new HashMap<String, Boolean>();

                    // get restaurant data
                    String name = restaurantJsonObject.getString("name");

                    // optional parameters
                    if (restaurantJsonObject.has("latitude")
                        && restaurantJsonObject.has("longitude"))
                    {
                        location = new Location("fromState");
                        double lat;
                        double lon;

                        lat = restaurantJsonObject.getDouble("latitude");
                        lon = restaurantJsonObject.getDouble("longitude");

                        location.setLatitude(lat);
                        location.setLongitude(lon);
                    }
                    // Unlike the fields below, "id" is tested with has rather than isNull; isNull
                    // treats a missing key and a JSON null alike.
                    String id = restaurantJsonObject.has("id") ? restaurantJsonObject
                        .getString("id") : null;
                    String country = restaurantJsonObject.isNull("country") ? null
                        : restaurantJsonObject.getString("country");
                    String state = restaurantJsonObject.isNull("state") ? null : restaurantJsonObject
                        .getString("state");
                    String city = restaurantJsonObject.isNull("city") ? null : restaurantJsonObject
                        .getString("city");
                    String streetAddress = restaurantJsonObject.isNull("streetAddress") ? null
                        : restaurantJsonObject.getString("streetAddress");
                    if (!restaurantJsonObject.isNull("phone"))
                        phone = restaurantJsonObject.getString("phone");
                    if (!restaurantJsonObject.isNull("website"))
                        website = restaurantJsonObject.getString("website");

                    String cuisine = null;
                    // Cuisine, price, rating and facilities come only from the nested
                    // "extendedAttributes" object. Without it they keep their defaults and the
                    // facility map stays empty.
                    if (restaurantJsonObject.has("extendedAttributes"))
                    {
                        JSONObject restaurantParametersJsonObject = restaurantJsonObject
                            .getJSONObject("extendedAttributes");
                        if (restaurantParametersJsonObject.has("cuisine"))
                            cuisine = restaurantParametersJsonObject.getString("cuisine");
                        if (!restaurantParametersJsonObject.isNull("price"))
                            price = restaurantParametersJsonObject.getInt("price");
                        if (!restaurantParametersJsonObject.isNull("rating"))
                            rating = (float) restaurantParametersJsonObject.getDouble("rating");

                        // Every Facility constant gets a map entry keyed by its toString form: the
                        // JSON boolean when present and not null, otherwise null, so missing data
                        // is stored as null rather than false. For example, if only one facility
                        // is given as true, that key maps to true and every other facility maps to
                        // null.
                        for (NearbyRestaurants.Facility feature : NearbyRestaurants.Facility.values())
                            if (restaurantParametersJsonObject.has(feature.toString()))
                                if (!restaurantParametersJsonObject.isNull(feature.toString()))
                                    facilities.put(feature.toString(),
                                        restaurantParametersJsonObject
                                            .getBoolean(feature.toString()));
                                else
                                    facilities.put(feature.toString(), null);
                            else
                                facilities.put(feature.toString(), null);

                    }

                    Restaurant restaurant = new Restaurant(id, name, location, country, state, city,
                        streetAddress, phone, website, cuisine, price, rating, facilities);
                    nearbyRestaurants.add(restaurant);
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

/*
 * Applies JSON text to a Date item's day, partOfWeek, season and typeOfDay fields. Each of the
 * four keys must be present, but an explicit JSON null leaves that field as it was, so an update
 * can change only some fields. Fields are set one by one as they are checked, so a missing later
 * key throws after earlier fields have already changed.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.cloud.Date;
import com.intel.context.item.cloud.date.TypeOfDay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DateHelper extends BaseHelper {

    private DateHelper() {

    }

    /**
     * Whether the item is a state item
     *
     * @return true
     */
    public static boolean isStateItem() {

        return true;
    }

    /**
     * Whether the item is a historical item
     *
     * @return false
     */
    public static boolean isHistoricalItem() {

        return false;
    }

    /**
     * Example: {"day":"d","partOfWeek":null,"season":"s"} sets day and season, keeps partOfWeek,
     * then throws because typeOfDay is absent.
     */
    public static void fromJson(final Item item, final String jsonValue) {

        if (item instanceof Date) {
            Date date = (Date) item;
            JSONObject jsonObject;
            JSONObject typeOfDayJson;
            JSONArray descriptionsJson;
            List<String> descriptions;
            try {
                jsonObject = new JSONObject(jsonValue);
                if (jsonObject.has("day")) {
                    if (!jsonObject.isNull("day")) {
                        date.setDay(jsonObject.getString("day"));
                    }
                } else {
                    // Thrown directly rather than through the JSONException catch below, but the
                    // caller still sees IllegalArgumentException.
                    throw new IllegalArgumentException("Day does not exist in the json object");
                }
                if (jsonObject.has("partOfWeek")) {
                    if (!jsonObject.isNull("partOfWeek")) {
                        date.setPartOfWeek(jsonObject.getString("partOfWeek"));
                    }
                } else {
                    throw new IllegalArgumentException("PartOfWeek does not exist in the json object");
                }
                if (jsonObject.has("season")) {
                    if (!jsonObject.isNull("season")) {
                        date.setSeason(jsonObject.getString("season"));
                    }
                } else {
                    throw new IllegalArgumentException("Season does not exist in the json object");
                }

                if (jsonObject.has("typeOfDay")) {
                    if (!jsonObject.isNull("typeOfDay")) {
                        typeOfDayJson = jsonObject.getJSONObject("typeOfDay");
                        // A typeOfDay object with neither key changes nothing, while one with only
                        // descriptions throws because type is required.
                        if (typeOfDayJson.has("type") || typeOfDayJson.has("descriptions")) {
                            String type;
                            if (typeOfDayJson.has("type")) {
                                type = typeOfDayJson.getString("type");
                            } else {
                                throw new IllegalArgumentException(
                                        "Type property from typeOfDay does not exist in the json object");
                            }
                            // Without "descriptions" the item keeps its previous descriptions.
                            descriptions = date.getTypeOfDay() != null
                                    ? date.getTypeOfDay().getDescriptions() : null;
                            if (typeOfDayJson.has("descriptions")) {
                                descriptionsJson = typeOfDayJson.getJSONArray("descriptions");
                                descriptions = new ArrayList<String>();
                                for (int i = 0; i < descriptionsJson.length(); ++i) {
                                    descriptions.add(descriptionsJson.getString(i));
                                }
                            }
                            // A new TypeOfDay replaces the old one each time, combining the parsed
                            // type with new or retained descriptions.
                            date.setTypeOfDay(new TypeOfDay(type, descriptions));
                        }
                    }
                } else {
                    throw new IllegalArgumentException("TypeOfDay does not exist in the json object");
                }
            } catch (JSONException ex) {
                throw new IllegalArgumentException(ex.getMessage());

            }

        } else {
            throw new IllegalArgumentException("Wrong type of item: " + item.getClass().getSimpleName());
        }

    }
}

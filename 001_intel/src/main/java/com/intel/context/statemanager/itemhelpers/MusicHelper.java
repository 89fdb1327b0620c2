/*
 * Maps a Music item to and from a flat JSON object holding "type", "title", an optional "author"
 * and an optional "additionalProperties" object whose only key handled here is "album". toJson
 * always writes "type" as "music", and fromJson refuses any other type, so the two methods agree
 * on that marker. Both accept only Music items and rethrow JSONException as
 * IllegalArgumentException.
 */
package com.intel.context.statemanager.itemhelpers;

import com.intel.context.item.Item;
import com.intel.context.item.Music;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicHelper extends BaseHelper
{
    private MusicHelper()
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
     * "type" and "title" are required: a missing key throws, and a type other than "music" is
     * rejected before any field is set. Author and album are set only when their keys exist, so
     * fields absent from the JSON keep the values the item already had.
     */
    public static void fromJson(Item item, String jsonValue)
    {
        if (item instanceof Music)
        {
            Music music = (Music) item;

            try
            {
                JSONObject json = new JSONObject(jsonValue);

                String type = json.getString("type");
                if (!type.equals("music"))
                    throw new IllegalArgumentException("Type must be set to music in json object");

                music.setTitle(json.getString("title"));

                if (json.has("author"))
                    music.setAuthor(json.getString("author"));

                if (json.has("additionalProperties"))
                {
                    JSONObject additionalProperties = json.getJSONObject("additionalProperties");
                    if (additionalProperties == null)
                       return;
                    if (additionalProperties.has("album"))
                        music.setAlbum(additionalProperties.getString("album"));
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

    public static String toJson(Item item)
    {
        if (item instanceof Music)
        {
            Music music = (Music) item;

            // main json object
            JSONObject json = new JSONObject();

            try
            {
                // Title is the only required field. The "additionalProperties" wrapper is written
                // only when an album is known; for example, a title and album with no author give
                // "title", "type" and an "additionalProperties" object holding just "album".
                if (music.getTitle() == null)
                    throw new IllegalArgumentException("Title is not initialized");

                json.put("title", music.getTitle());
                json.put("type", "music");

                if (music.getAuthor() != null)
                    json.put("author", music.getAuthor());

                JSONObject additionalProperties = null;

                if (music.getAlbum() != null)
                {
                    additionalProperties = new JSONObject();
                    additionalProperties.put("album", music.getAlbum());
                }

                if (additionalProperties != null)
                    json.put("additionalProperties", additionalProperties);
            }
            catch (JSONException e)
            {
                throw new IllegalArgumentException(e.getMessage());
            }

            return json.toString();
        }
        else
            throw new IllegalArgumentException("Wrong type of item: "
                    + item.getClass().getSimpleName());
    }

}

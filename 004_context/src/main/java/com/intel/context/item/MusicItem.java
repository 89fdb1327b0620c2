/*
 * Holds a music track's title, author, album and a type that defaults to music, and renders them
 * in JSON shapes. A flat form is shared by toJson and populateFromJson. A second form, with the
 * album nested under additionalProperties, serves as both the sensing value and the situation
 * extension. The situation value is a fixed object that ignores the fields, and the constructor
 * switches the situation flag on.
 */
package com.intel.context.item;

import android.util.Log;

import com.intel.context.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicItem extends Item {

    private String mTitle;
    private String mAuthor;
    private String mAlbum;
    /**
     * There is no setter, so only populateFromJson can replace this default.
     */
    private String mType = "music";
    private static final String LOG_TAG =
            "com.intel.sensing.client.state.MusicState";

    public MusicItem() {
        pushToSituationRequired = true;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String albumName) {
        this.mAlbum = albumName;
    }

    @Override
    public String toJson() {
        // Unlike the other fields, activity is inserted without esc.
        return "{" + "\"activity\": \"" + getActivity() + "\"," + "\"title\": \"" + esc(mTitle)
                + "\"," + "\"type\": \"" + esc(mType) + "\"," + "\"author\": \"" + esc(mAuthor)
                + "\"," + "\"album\": \"" + esc(mAlbum) + "\"}";

    }

    @Override
    public String getSensingValue() {
        return "{" + "\"title\": \"" + esc(mTitle) + "\"," + "\"type\": \"" + esc(mType)
                + "\"," + "\"author\": \"" + esc(mAuthor) + "\","
                + "\"additionalProperties\": {" + "\"album\": \"" + esc(mAlbum) + "\"}" + "}";
    }

    @Override
    public String getSituationValue() {
        // The same constant for every track; only the extension carries the track details.
        return "{\"typeId\": \"13413243\"}";
    }

    @Override
    public String getSituationExtension() {
        return "{" + "\"title\": \"" + esc(mTitle) + "\"," + "\"type\": \"" + esc(mType) + "\","
                + "\"author\": \"" + esc(mAuthor) + "\","
                + "\"additionalProperties\": {" + "\"album\": \"" + esc(mAlbum) + "\"}" + "}";
    }

    @Override
    public void populateFromJson(String jsonString) {
        // All five keys are required. Reading stops at the first missing one, so fields read
        // before it are updated and the rest keep their previous values.
        try {
            JSONObject theJSON = new JSONObject(jsonString);
            setActivity(theJSON.getString("activity"));
            mTitle = theJSON.getString("title");
            mAuthor = theJSON.getString("author");
            mAlbum = theJSON.getString("album");
            mType = theJSON.getString("type");
        } catch (JSONException e) {
              Log.e(LOG_TAG, "fromJson:", e);
        }
    }

    @Override
    public Type getStateType() {
        return Type.MUSIC;
    }

}

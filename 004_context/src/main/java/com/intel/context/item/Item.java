/*
 * Holds the state shared by every context item (activity, timestamp, id and two push flags) and
 * leaves JSON serialization, parsing and the sensing value to subclasses. Subclasses build their
 * JSON by string concatenation and pass string fields through esc, so quotes and control
 * characters inside values are escaped. The situation value and situation extension default to
 * null unless a subclass overrides them.
 */
package com.intel.context.item;

import com.intel.context.Type;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Item {

    private String mActivity = null;
    /**
     * 0 means unset: getTimestamp replaces it with the current time on first read, so
     * setTimestamp(0) makes the next read return the time of that read.
     */
    private long mTimestamp = 0;
    private long mId = 0;
    /**
     * Defaults are sensing on and situation off; LocationItem and MusicItem switch the situation
     * flag on in their constructors.
     */
    protected boolean pushToSensingRequired = true;
    protected boolean pushToSituationRequired = false;

    public abstract Type getStateType();

    public abstract String toJson();

    public abstract void populateFromJson(String jsonString);

    public abstract String getSensingValue();

    public String getSituationValue() {
        return null;
    }

    public String getSituationExtension() {
        return null;
    }

    public final String getActivity() {
        return this.mActivity;
    }

    public final void setActivity(String activity) {
        this.mActivity = activity;
    }

    /**
     * Lazily initialises the timestamp to the current time when unset.
     */
    public final long getTimestamp() {
        if (mTimestamp == 0) {
            mTimestamp = new Date().getTime();
        }
        return this.mTimestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public final String getDateTime() {
        // Formats in GMT to whole seconds and appends a literal Z, so a timestamp of 86400123
        // gives 1970-01-02T00:00:00Z. Reading through getTimestamp sets the timestamp if it is
        // still unset.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(getTimestamp()).concat("Z");
    }

    public final long getmId() {
        return mId;
    }

    public final void setmId(long mId) {
        this.mId = mId;
    }

    public final boolean isPushToSituationRequired() {
        return pushToSituationRequired;
    }

    public final boolean isPushToSensingRequired() {
        return pushToSensingRequired;
    }

    /** The value as JSON string content, without the quotes: a null value gives "null". */
    protected static String esc(String value) {
        // quote wraps the escaped text in double quotes, which the substring drops, so the input
        // a"b becomes a\"b.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }
}

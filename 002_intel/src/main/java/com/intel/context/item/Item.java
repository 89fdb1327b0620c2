package com.intel.context.item;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The class Item is an abstract class that is the base of most other classes in context-sdk.
 * 
 */
public abstract class Item {

	/**
	 * This field contains the activity associated to the item.
	 */
	private String mActivity = null;

	/**
	 * This field contains the timestamp associated to the item.
	 */
	private Long mTimestamp = null;
	
	/**
	 * This field contains the id associated to the item.
	 */
	private Long mId = null;

	/**
	 * This method returns a string representation of the type of the item.
	 * 
	 * @return The type of the item.
	 */
	public abstract String getContextType();

	/**
	 * This method returns the activity associated to the item.
	 * 
	 * @return The activity associated to the item.
	 */
	public final String getActivity() {
		return mActivity;
	}

	/**
	 * This method establishes the activity associated to the item.
	 * 
	 * @param activity
	 *            Activity to set.
	 */
    public final void setActivity(final String activity) {
        mActivity = activity;
	}

	/**
	 * This method returns the timestamp of the item.
	 * If field is not establish calculate new value.
	 * 
	 * @return The timestamp of the item.
	 */
	public final long getTimestamp() {
	    // The timestamp is set lazily. The first read stamps the current time in milliseconds and
	    // keeps it, so later reads return the same value unless setTimestamp replaces it.
	    if (mTimestamp == null) {
	        mTimestamp = new Date().getTime();
	    }
		return mTimestamp;
	}
	
	/**
	 * This method  establishes the associated timestamp.
	 * 
	 * @param timestamp
	 *            Timestamp to set.
	 */
	public final void setTimestamp(final long timestamp) {
	    mTimestamp = timestamp;
    }

    /**
     * This method returns the string representation of the current timestamp according to ISO8601.
     * 
     * @return The string representation of the current timestamp in UTC according ISO8601.
     */
	public final String getDateTime() {
	    String date = null;
        
        // Milliseconds are dropped and the time is written in GMT with a literal Z appended. For
        // example, a timestamp of 1500 gives 1970-01-01T00:00:01Z.
        final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Calling this also fixes the timestamp if it was not set yet.
        date = sdf.format(getTimestamp()) + "Z";

        return date;
    }

    /**
     * This method returns the identifier of the item.
     * 
     * @return The id of the item, 0 until setId runs
     */
    public final long getId() {
        return mId == null ? 0 : mId;
    }

    /**
     * This method  establishes the identifier of the item.
     * 
     * @param id
     *            Identifier of the item to set.
     */
    public final void setId(final long id) {
        mId = id;
    }
}

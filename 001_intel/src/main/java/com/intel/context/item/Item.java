package com.intel.context.item;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subclasses give their kind only through getContextType. Activity starts null and timestamp and
 * id start at 0 until a setter runs.
 */
public abstract class Item {
	/**
	 * Physical activity defined as a string.
	 */
	private String activity = null;	
	/**
	 * Item creation timestamp.
	 */
	private long timestamp = 0;
	/**
	 * Unique item identifier.
	 */
	private long id = 0;
	/**
	 * Abstract method.
	 * @return the context type depending on the lower class.
	 */
	public abstract String getContextType();
	/**
	 * Gets the current physical activity encoded as a string.
	 * @return the current physical activity
	 */
	public final String getActivity() {
		return activity;
	}
	/**
	 * Sets the current physical activity encoded as a string.
	 * @param activity the physical activity
	 */
	public final void setActivity(String activity) {
		this.activity = activity;
	}
	/**
	 * Gets the item creation timestamp (milliseconds since January 1, 1970, 00:00:00 GMT).
	 * If no timestamp has been set, the current time is stored and returned.
	 * @return the timestamp of the current item
	 */
	public final long getTimestamp() {
		// Zero doubles as the unset mark. The first read stores the current time and later reads
		// return that same value. Setting 0 again makes the next read take a fresh time.
		if (timestamp == 0) {
			Date time = new Date();
			timestamp = time.getTime();
		}
		return timestamp;
	}
	/**
	 * Sets the item creation timestamp (milliseconds since January 1, 1970, 00:00:00 GMT).
	 * @param timestamp the timestamp returned by the System.currentTimeMillis() method
	 */
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Gets the date and time of the item timestamp in ISO 8601 format (yyyy-MM-dd'T'HH:mm:ssZ), in GMT.
	 * @return the item date and time
	 */
	public final String getDateTime() {		
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// pattern has no zone field, so Z is appended after formatting in GMT. For example,
		// timestamp 0 gives 1970-01-01T00:00:00Z.
		SimpleDateFormat ISO8601_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		ISO8601_DATE_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
		// This read can itself fix the timestamp if none was set yet.
		String datetime = ISO8601_DATE_TIME.format(getTimestamp());
		datetime = datetime.concat("Z");
		return datetime;
	}
	/**
	 * Gets the unique identifier for the item.
	 * @return the item id
	 */
	public final long getId() {
		return id;
	}
	/**
	 * Sets the unique identifier for the item.
	 * @param id the item id
	 */
	public final void setId(long id) {
		this.id = id;
	}
}

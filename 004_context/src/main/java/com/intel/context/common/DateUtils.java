package com.intel.context.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class contains common methods related to time and date.
 */
public class DateUtils {

	/**
	 * Get a formated date in GMT.
	 * 
	 * @param timeStamp time in miliseconds.
	 * @return The string formated date.
	 */
	public static String getFormatDate(long timeStamp) {
		// For example, 0 gives "1970-01-01T00:00:00Z".
		return getFormatDate(timeStamp, "yyyy-MM-dd'T'HH:mm:ss", "GMT");
	}

	/**
	 * Get a formated date with a "Z" suffix appended.
	 * 
	 * @param timeStamp time in miliseconds.
	 * @param format the expected format.
	 * @param timeZone the ID of the time zone.
	 * @return The string formated date.
	 */
	public static String getFormatDate(long timeStamp, String format, String timeZone) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe.
		DateFormat df = new SimpleDateFormat(format, Locale.US);
		df.setTimeZone(TimeZone.getTimeZone(timeZone));
		// "Z" is appended whatever zone or format is passed. An unknown zone ID falls back to GMT
		// in TimeZone.getTimeZone.
		return df.format(timeStamp).concat("Z");
	}
}

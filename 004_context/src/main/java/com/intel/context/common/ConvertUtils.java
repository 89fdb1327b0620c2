package com.intel.context.common;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class contains useful methods to convert units.
 */
public class ConvertUtils {

	public static final String TAG = ConvertUtils.class.getSimpleName();

	/**
	 * Convert bytes to MB unit.
	 * 
	 * @param bytes
	 * @return The value converted.
	 */
	public static float bytesToMb(long bytes) {
		// 1048576 is 1024 * 1024. For example, 1572864 bytes gives 1.50 and parses to 1.5.
		final long bytesPerMb = 1048576;
		NumberFormat formatter;
		float mbResult = 0;
		try {
			// Locale.US fixes '.' as the decimal separator so Float.parseFloat can read the
			// string. Turning grouping off avoids commas from 1000 MB up.
			formatter = NumberFormat.getInstance(Locale.US);
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(2);
			formatter.setGroupingUsed(false);
			String result = formatter.format((float) bytes / bytesPerMb);
			mbResult = Float.parseFloat(result);
		} catch (Exception e) {
			// Any failure is logged and 0 is returned.
			Log.d(TAG, e.getMessage());
		}
		return mbResult;
	}

	/**
	 * Round a double to a max of two decimals.
	 * 
	 * @param d value
	 * @return The rounded value.
	 */
	public static double roundTwoDecimals(double d) {
		// The US instance makes the output parse with Double.valueOf. For example, 3.14159 gives
		// 3.14 and 2.0 gives 2.
		DecimalFormat twoDForm = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		twoDForm.setGroupingUsed(false);
		twoDForm.setMaximumFractionDigits(2);
		return Double.valueOf(twoDForm.format(d));
	}

}

package com.intel.context.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helper methods for formatting the numbers to be displayed to the user
 *
 *
 */
public class NumberFormatter
{
  private static String TAG = NumberFormatter.class.getSimpleName( );

  /**
   * Format the number to the 2 decimal and converts the value to the megabytes.
   *
   * @param bytes   value in bytes
   * @return        value in megabytes with 2 decimals, or 0 on error
   */
  public static float toMegabytes(long bytes)
  {
    try
    {
      // 2 decimal max
      NumberFormat format = NumberFormat.getInstance(Locale.US);
      // Exactly two fraction digits in the US locale, so the text always uses '.' and
      // Float.parseFloat can read it back. For example, 1572864 bytes is 1.5 MB, printed as "1.50"
      // and parsed back as 1.5f.
      format.setMinimumFractionDigits(2);
      format.setMaximumFractionDigits(2);
      // With grouping on, 2048 MB would print as "2,048.00", which parseFloat rejects.
      format.setGroupingUsed(false);

      // convert to the megabytes
      float megabytes = bytes / (1024 * 1024f);
      String formated = format.format(megabytes);

      return Float.parseFloat(formated);
    }
    catch(Exception e)
    {
      Log.d(TAG, e.getMessage());
    }

    // Any failure is logged and yields 0, which looks the same as a zero byte count.
    return 0;
  }

  /**
   * Formats the value with the default US number format, without grouping,
   * and parses it back.
   *
   * @param value   the value to be rounded
   * @return        the rounded value
   */
  public static double roundValue(double value)
  {
    DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    decimalFormat.setGroupingUsed(false);

    // format the value
    String formated = decimalFormat.format(value);

    return Double.valueOf(formated);
  }
}

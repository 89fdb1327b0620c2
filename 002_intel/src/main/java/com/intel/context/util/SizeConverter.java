/*
 * Converts byte counts to megabytes rounded to two decimal places.
 */
package com.intel.context.util;

import java.text.NumberFormat;
import java.util.Locale;

public final class SizeConverter {
  private static String TAG = SizeConverter.class.getSimpleName();

  private SizeConverter() {
  }

  public static float bytesToMb(final long bytes) {
    float result = 0;
    try {
      NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);

      numberFormat.setMinimumFractionDigits(2);
      numberFormat.setMaximumFractionDigits(2);
      numberFormat.setGroupingUsed(false);

      // Divides by 1048576 and formats with exactly two fraction digits in US locale without
      // grouping so parseFloat can read it back, e.g. 1572864 bytes gives 1.50 then 1.5; any
      // failure leaves 0.
      result = Float.parseFloat(numberFormat.format(bytes / (1024f * 1024f)));
    } catch (Exception e) {
      // formatting failed, 0 is returned
    }
    return result;
  }

}

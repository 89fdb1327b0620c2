package com.intel.context.util;

import android.os.Bundle;

/**
 * Extension methods for values
 */
public final class ValueUtils {

  private ValueUtils() {
  }

  /**
   * Tells if type of the given object is the same as the expected class object
   *
   * @param bundle  settings bundle object
   * @param clazz   expected data type
   * @param key     bundle key
   * @return true if the key is absent or the types are compatible, false otherwise
   */
  public static boolean isTypeCompatible(final Bundle bundle, final Class<?> clazz, final String key) {
    // An absent key or a null value counts as compatible, so optional settings pass the check.
    if (bundle.get(key) == null) {
      return true;
    }

    // Requires an exact class match; a subclass of clazz is rejected.
    boolean result = bundle.containsKey(key) && bundle.get(key).getClass() == clazz;
    return result;
  }

  /*
   * Tells if the given object contains the wanted value
   *
   * @param searched  wanted value
   * @param array     array to scan
   * @return true if the wanted value is contained in the array object, false otherwise
   */
  public static boolean containsValue(final Object searched, final Object[] array) {
    // Strings match ignoring case. Any other value matches only by reference identity, not
    // equals().
    boolean valueIsString = searched instanceof String;
    // An empty array always gives false.
    for (int i = 0; i < array.length; i++) {
      if ((valueIsString && array[i] instanceof String
          && ((String) searched).equalsIgnoreCase((String) array[i]))
          || (searched == array[i])) {
        return true;
      }
    }
    return false;
  }
}

package com.intel.context.provider.location.classifier;

import com.intel.context.item.LocationCurrent;

/**
 * A location classifier listener interface.
 *
 */
public interface ClassifierListener {

  /**
   * Called on classification.
   * 
   * @param item the location classified as activity
   */
  void onActivity(final LocationCurrent item);
}

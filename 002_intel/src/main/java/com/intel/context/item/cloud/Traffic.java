package com.intel.context.item.cloud;

import com.intel.context.item.ContextType;

/**
 * Traffic near the device, as the cloud reports it. No field of it is read in the SDK.
 */
public final class Traffic extends CloudItem {

  @Override
  public final String getContextType() {
    return ContextType.TRAFFIC.getIdentifier();
  }
}

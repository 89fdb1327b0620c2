package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.ContextType;

/**
 * The kind of place the device is at.
 */
public final class Place extends CloudItem {

  @SerializedName("type")
  private String mType = null;

  public final String getType() {
    return this.mType;
  }

  public final void setType(final String type) {
    this.mType = type;
  }

  @Override
  public final String getContextType() {
    return ContextType.PLACE.getIdentifier();
  }
}

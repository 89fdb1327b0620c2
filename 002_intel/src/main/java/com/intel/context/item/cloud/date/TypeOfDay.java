package com.intel.context.item.cloud.date;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Type of a day (for example "holiday") with its descriptions.
 */
public final class TypeOfDay {

  @SerializedName("type")
  private String mType;
  @SerializedName("descriptions")
  private List<String> mDescriptions;

  /**
   * @param type The type of day, for example "holiday".
   * @param descriptions The descriptions of the day, may be null.
   */
  public TypeOfDay(final String type, final List<String> descriptions) {
    this.mType = type;
    this.mDescriptions = descriptions;
  }

  public final String getType() {
    return this.mType;
  }

  public final List<String> getDescriptions() {
    return this.mDescriptions;
  }
}

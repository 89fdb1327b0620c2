package com.intel.context.item.cloud;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.ContextType;

/**
 * The geographic area the device is in.
 */
public final class Geographic extends CloudItem {

  @SerializedName("city")
  private String mCity = null;
  @SerializedName("continent")
  private String mContinent = null;
  @SerializedName("country")
  private String mCountry = null;
  @SerializedName("countryCode")
  private String mCountryCode = null;

  public final String getCity() {
    return this.mCity;
  }

  public final void setCity(final String city) {
    this.mCity = city;
  }

  public final String getContinent() {
    return this.mContinent;
  }

  public final void setContinent(final String continent) {
    this.mContinent = continent;
  }

  public final String getCountry() {
    return this.mCountry;
  }

  public final void setCountry(final String country) {
    this.mCountry = country;
  }

  public final String getCountryCode() {
    return this.mCountryCode;
  }

  public final void setCountryCode(final String countryCode) {
    this.mCountryCode = countryCode;
  }

  @Override
  public final String getContextType() {
    return ContextType.GEOGRAPHIC.getIdentifier();
  }
}

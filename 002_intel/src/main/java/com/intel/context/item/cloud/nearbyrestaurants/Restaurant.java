package com.intel.context.item.cloud.nearbyrestaurants;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.intel.common.ContextRegistrar;
import com.intel.context.Sensing;
import com.intel.context.error.ContextError;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.LocationVisit;
import com.intel.context.item.Rating;
import com.intel.context.item.feedback.IFeedback;
import com.intel.context.item.historical.common.Point;
import com.intel.context.sensing.SetItemCallback;

import java.util.NoSuchElementException;

/**
 * A nearby restaurant: its name, location, contact details and amenities.
 */
public class Restaurant implements IFeedback {

  /**
   * The log tag.
   */
  private static final String LOG_TAG = Restaurant.class.getName();

  @SerializedName("id")
  private String mId = null;
  @SerializedName("name")
  private String mName = null;
  /**
   * Stored boxed so that coordinates missing from the JSON stay null. The getters report that as
   * NoSuchElementException.
   */
  @SerializedName("latitude")
  private Double mLatitude = null;
  @SerializedName("longitude")
  private Double mLongitude = null;
  @SerializedName("country")
  private String mCountry = null;
  @SerializedName("state")
  private String mState = null;
  @SerializedName("city")
  private String mCity = null;
  @SerializedName("streetAddress")
  private String mStreetAddress = null;
  @SerializedName("phone")
  private String mPhone = null;
  @SerializedName("website")
  private String mWebsite = null;
  @SerializedName("extendedAttributes")
  private Amenities mExtendedAttributes = null;

  /**
   * Construct a new Restaurant from its ID, its name, and its latitude and longitude.
   * @param id Restaurant ID.
   * @param name Restaurant name.
   * @param latitude Restaurant latitude.
   * @param longitude Restaurant longitude.
   */
  public Restaurant(final String id, final String name, final double latitude,
      final double longitude) {
    // The class and these setters are not final. A subclass override would replace the null checks
    // that the constructor depends on.
    setId(id);
    setName(name);
    setLatitude(latitude);
    setLongitude(longitude);
  }

  /**
   * Get the ID of the POI.
   * @return The ID of the POI.
   */
  public final String getId() {
    return mId;
  }

  /**
   * Get the POI name.
   * @return The POI name.
   */
  public final String getName() {
    return this.mName;
  }

  /**
   * Get the POI latitude.
   * @return The POI latitude.
   */
  public final double getLatitude() {
    if (this.mLatitude == null) {
      throw new NoSuchElementException("latitude is not available.");
    }
    return this.mLatitude;
  }

  /**
   * Get the POI longitude.
   * @return The POI longitude.
   */
  public final double getLongitude() {
    if (this.mLongitude == null) {
      throw new NoSuchElementException("longitude is not available.");
    }
    return this.mLongitude;
  }

  /**
   * Get the POI country.
   * @return The POI country.
   */
  public final String getCountry() {
    return this.mCountry;
  }

  /**
   * Get the POI state.
   * @return The POI state.
   */
  public final String getState() {
    return this.mState;
  }

  /**
   * Get the POI city.
   * @return The POI city.
   */
  public final String getCity() {
    return this.mCity;
  }

  /**
   * Get the POI street address.
   * @return The POI street address.
   */
  public final String getStreetAddress() {
    return this.mStreetAddress;
  }

  /**
   * Get the POI phone number.
   * @return The POI phone number.
   */
  public final String getPhone() {
    return this.mPhone;
  }

  /**
   * Get the more detailed attributes of the POI, such as amenities.
   * @return The more detailed attributes of the POI, such as amenities.
   */
  public final Amenities getAmenities() {
    return this.mExtendedAttributes;
  }

  /**
   * Get the website address of the POI.
   * @return The website address of the POI.
   */
  public String getWebsite() {
    return this.mWebsite;
  }

  /**
   * Set the website address of the POI.
   * @param webSite The website address of the POI.
   */
  public void setWebsite(final String webSite) {
    this.mWebsite = webSite;
  }

  /**
   * Set the POI ID.
   * @param id The POI ID.
   */
  public void setId(final String id) {
    // The id is required because rate, like and visit build the "id:" reference from it.
    if (id == null) {
      throw new IllegalArgumentException("id can't be null.");
    }
    this.mId = id;
  }

  /**
   * Set the POI name.
   * @param name The POI name.
   */
  public void setName(final String name) {
    // The name is required. The remaining descriptive fields are optional and may be null.
    if (name == null) {
      throw new IllegalArgumentException("name can't be null.");
    }
    this.mName = name;
  }

  /**
   * Set the POI latitude.
   * @param latitude The POI latitude.
   */
  public void setLatitude(final double latitude) {
    this.mLatitude = latitude;
  }

  /**
   * Set the POI longitude.
   * @param longitude The POI longitude.
   */
  public void setLongitude(final double longitude) {
    this.mLongitude = longitude;
  }

  /**
   * Set the POI country.
   * @param country The POI country.
   */
  public void setCountry(final String country) {
    this.mCountry = country;
  }

  /**
   * Set the POI state.
   * @param state The POI state.
   */
  public void setState(final String state) {
    this.mState = state;
  }

  /**
   * Set the POI city.
   * @param city The POI city.
   */
  public void setCity(final String city) {
    this.mCity = city;
  }

  /**
   * Set the POI street address.
   * @param streetAddress The POI street address.
   */
  public void setStreetAddress(final String streetAddress) {
    this.mStreetAddress = streetAddress;
  }

  /**
   * Set the POI phone number.
   * @param phone The POI phone number.
   */
  public void setPhone(final String phone) {
    this.mPhone = phone;
  }

  /**
   * Set the more detailed attributes of the POI, such as amenities.
   * @param amenities The more detailed attributes of the POI, such as amenities.
   */
  public void setAmenities(final Amenities amenities) {
    this.mExtendedAttributes = amenities;
  }

  /**
   * Set a user rating of the POI.
   * @param rating The user rating.
   * @throws IllegalArgumentException When the Context item is wrongly constructed or the Context
   *     Sensing Daemon is not started.
   */
  @Override
  public final void rate(final int rating) {
    // A null Sensing means the daemon is not running. That case is reported as
    // IllegalArgumentException, so callers have to catch that type rather than an
    // IllegalStateException.
    Sensing sensing = ContextRegistrar.getSensing();
    if (sensing != null) {
      Rating ratePOI = new Rating();
      try {
        // The rated item is referenced as "id:" plus the restaurant id. For example, id "r42"
        // gives "id:r42".
        ratePOI.setHref("id:" + getId());
        ratePOI.setRating(rating);

        // The callback ignores both outcomes. Errors delivered asynchronously never reach the
        // caller, and only a ContextProviderException thrown synchronously is surfaced.
        SetItemCallback callback = new SetItemCallback() {
          public void onSuccess() {
          }

          public void onError(ContextError contextError) {
          }
        };
        sensing.setItem(ratePOI, callback);
      } catch (ContextProviderException e) {
        // The ContextProviderException is neither logged nor chained, so its cause is lost once it
        // becomes IllegalArgumentException.
        Log.e(LOG_TAG, "rate failed");
        throw new IllegalArgumentException("Invalid 'rate' item.");
      }
    } else {
      Log.w(LOG_TAG, "Context Sensing Daemon not started.");
      throw new IllegalArgumentException("Context Sensing Daemon not started.");
    }
  }

  /**
   * Indicates liking this POI.
   * @throws IllegalArgumentException When the context item is wrongly constructed or the Context
   *     Sensing Daemon is not started.
   */
  @Override
  public final void like() {
    Sensing sensing = ContextRegistrar.getSensing();
    if (sensing != null) {
      // Unlike rate, no rating value is set on this Rating. The item differs from a rating only by
      // whatever default Rating holds.
      Rating like = new Rating();
      try {
        like.setHref("id:" + getId());

        SetItemCallback callback = new SetItemCallback() {
          public void onSuccess() {
          }

          public void onError(ContextError contextError) {
          }
        };
        sensing.setItem(like, callback);
      } catch (ContextProviderException e) {
        Log.e(LOG_TAG, "like failed");
        throw new IllegalArgumentException("Invalid 'like' item.");
      }
    } else {
      Log.w(LOG_TAG, "Context Sensing Daemon not started.");
      throw new IllegalArgumentException("Context Sensing Daemon not started.");
    }
  }

  /**
   * Indicates visiting this POI.
   * @throws IllegalArgumentException When the context item is wrongly constructed or the Context
   *     Sensing Daemon is not started.
   */
  @Override
  public final void visit() {
    Sensing sensing = ContextRegistrar.getSensing();
    if (sensing != null) {
      LocationVisit visit = new LocationVisit();
      try {
        visit.setPOIHref("id:" + getId());
        // If the coordinates were absent after deserialization, the getters throw
        // NoSuchElementException. The catch block below does not handle it, so it propagates and
        // nothing is sent.
        visit.setGeoLoc(new Point(getLatitude(), getLongitude()));

        SetItemCallback callback = new SetItemCallback() {
          public void onSuccess() {
          }

          public void onError(ContextError contextError) {
          }
        };
        // The visit is sent only after both the reference and the location have been set.
        sensing.setItem(visit, callback);
      } catch (ContextProviderException e) {
        Log.e(LOG_TAG, "visit failed");
        throw new IllegalArgumentException("Invalid 'visit' item.");
      }
    } else {
      Log.w(LOG_TAG, "Context Sensing Daemon not started.");
      throw new IllegalArgumentException("Context Sensing Daemon not started.");
    }
  }

}

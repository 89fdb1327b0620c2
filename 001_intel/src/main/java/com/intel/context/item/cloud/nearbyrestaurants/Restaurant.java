package com.intel.context.item.cloud.nearbyrestaurants;

import android.location.Location;
import android.util.Log;

import com.intel.common.ContextRegistrar;
import com.intel.context.Sensing;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.error.ContextError;
import com.intel.context.item.LocationVisit;
import com.intel.context.item.Rating;
import com.intel.context.item.cloud.NearbyRestaurants;
import com.intel.context.item.feedback.IFeedback;
import com.intel.context.item.historical.common.Point;
import com.intel.context.sensing.SetItemCallback;
import com.intel.context.statemanager.StateManager;

import java.util.HashMap;

/**
 * Defines a Restaurant.
 * 
 */
public class Restaurant implements IFeedback {

    /**
     * Messages are logged under StateManager's class name, not Restaurant's, so filter on that
     * tag.
     */
    private static final String LOG_TAG = StateManager.class.getName();

    private String id = null;
    private String name = null;
    private Location location = null;
    private String country = null;
    private String state = null;
    private String city = null;
    private String streetAddress = null;
    private String phone = null;
    private String webSite = null;
    private String cuisine = null;
    private int priceRate = -1;
    private float rating = -1;
    private HashMap<String, Boolean> facilities = null;

    /**
     * Creates a restaurant using the specified values.
     * 
     * @param id
     *            the unique identifier of the restaurant.
     * @param name
     *            the name of the restaurant.
     * @param location
     *            a location containing the latitude/longitude.
     * @param country
     *            the country where the restaurant is located.
     * @param state
     *            the state/province where the restaurant is located.
     * @param city
     *            the city where the restaurant is located.
     * @param streetAddress
     *            a street address of the restaurant.
     * @param phone
     *            a phone number of the restaurant.
     * @param webSite
     *            a website of the restaurant.
     * @param cuisine
     *            a cuisine of the restaurant.
     * @param priceRate
     *            a price rate of the restaurant.
     * @param rating
     *            a rating of the restaurant.
     * @param facilities
     *            a list of facilities that the restaurant has.
     */
    public Restaurant(
            final String id,
            final String name,
            final Location location,
            final String country,
            final String state,
            final String city,
            final String streetAddress,
            final String phone,
            final String webSite,
            final String cuisine,
            final int priceRate,
            final float rating,
            final HashMap<String, Boolean> facilities) {
        // The map and location are stored as references, not copied. A null facilities map makes
        // hasFacility throw, and a null location makes visit throw.
        this.id = id;
        this.name = name;
        this.location = location;
        this.country = country;
        this.state = state;
        this.city = city;
        this.streetAddress = streetAddress;
        this.phone = phone;
        this.webSite = webSite;
        this.cuisine = cuisine;
        this.priceRate = priceRate;
        this.rating = rating;
        this.facilities = facilities;
    }

    /**
     * @return a unique identifier of the restaurant.
     */
    public final String getId() {
        return this.id;
    }

    /**
     * @return a name of the restaurant.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * @return a location of the restaurant.
     */
    public final Location getLocation() {
        return this.location;
    }

    /**
     * @return a country where the restaurant is located.
     */
    public final String getCountry() {
        return this.country;
    }

    /**
     * @return a state where the restaurant is located.
     */
    public final String getState() {
        return this.state;
    }

    /**
     * @return a city where the restaurant is located.
     */
    public final String getCity() {
        return this.city;
    }

    /**
     * @return a street address where the restaurant is located.
     */
    public final String getStreetAddress() {
        return this.streetAddress;
    }

    /**
     * @return a phone number where the restaurant can be reached.
     */
    public final String getPhone() {
        return this.phone;
    }

    /**
     * @return a website URL of the restaurant.
     */
    public final String getWebSite() {
        return this.webSite;
    }

    /**
     * @return a cuisine of the food where the restaurant offers.
     */
    public final String getCuisine() {
        return this.cuisine;
    }

    /**
     * @return a price rate of the restaurant.
     */
    public final int getPriceRate() {
        return this.priceRate;
    }

    /**
     * @return a rating of the restaurant.
     */
    public final float getRating() {
        return this.rating;
    }

    /**
     * @return a list of facilities that the restaurant has.
     */
    public final HashMap<String, Boolean> getFacilities() {
        // Returns the map itself, so changes made by the caller alter what hasFacility reports.
        return this.facilities;
    }

    /**
     * @param facility
     *            a facility that the restaurant might have.
     * @return true if the restaurant has the specified facility.
     */
    public final Boolean hasFacility(final NearbyRestaurants.Facility facility) {
        // Looks up the facility's string key, for example "wifi". Returns null, not false, when
        // the key is missing, so unboxing the result into a boolean throws NullPointerException.
        return this.facilities.get(facility.toString());
    }

    /**
     * Sets a rating for this restaurant.
     * 
     * @param rating
     *            a rating of this restaurant.
     */
    @Override
    public final void rate(final int rating) {
        // The sensing service is fetched on every call. If it is null, no item is sent and an
        // IllegalArgumentException is thrown.
        Sensing sensing = ContextRegistrar.getSensing();
        if (sensing != null) {
            Rating ratingItem = new Rating();
            try {
                // The href is "id:" followed by the id; for example, id "abc" gives "id:abc", and
                // a null id gives "id:null".
                ratingItem.setHref("id:" + this.getId());
                ratingItem.setRating(rating);
                // Results passed to the callback are ignored. Only a ContextProviderException
                // thrown while building or sending the item reaches the caller.
                sensing.setItem(ratingItem, new SetItemCallback() {
                    @Override
                    public void onSuccess() {
                        // nothing to do
                    }

                    @Override
                    public void onError(final ContextError error) {
                        // nothing to do
                    }
                });
            } catch (ContextProviderException e) {
                // The original exception is logged by message only and not chained to the
                // IllegalArgumentException.
                Log.e(LOG_TAG, "Setting item for " + ratingItem.getContextType().toString() + " " + e.getMessage());
                throw new IllegalArgumentException("Invalid rate item");
            }
        } else {
            // A missing service is reported as IllegalArgumentException, the same type as a failed
            // send, so callers cannot tell the two apart by type.
            String message = "None sensing service was initialized.";
            Log.w(LOG_TAG, message);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Sets a like for this restaurant.
     */
    @Override
    public final void like() {
        Sensing sensing = ContextRegistrar.getSensing();
        if (sensing != null) {
            Rating ratingItem = new Rating();
            try {
                // This matches rate, except that no rating value is set on the item.
                ratingItem.setHref("id:" + this.getId());
                sensing.setItem(ratingItem, new SetItemCallback() {
                    @Override
                    public void onSuccess() {
                        // nothing to do
                    }

                    @Override
                    public void onError(final ContextError error) {
                        // nothing to do
                    }
                });
            } catch (ContextProviderException e) {
                Log.e(LOG_TAG, "Setting item for " + ratingItem.getContextType().toString() + " " + e.getMessage());
                throw new IllegalArgumentException("Invalid like item");
            }
        } else {
            String message = "None sensing service was initialized.";
            Log.w(LOG_TAG, message);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Sets a visit for this restaurant.
     */
    @Override
    public final void visit() {
        Sensing sensing = ContextRegistrar.getSensing();
        if (sensing != null) {
            LocationVisit locationVisit = new LocationVisit();
            try {
                // Uses the same "id:" href format as rate and like.
                locationVisit.setPOIHref("id:" + this.getId());
                // A null location throws NullPointerException here. The catch below does not
                // handle it, so it reaches the caller.
                locationVisit.setGeoLoc(new Point(this.location.getLatitude(), this.location.getLongitude()));
                sensing.setItem(locationVisit, new SetItemCallback() {
                    @Override
                    public void onSuccess() {
                        // nothing to do
                    }

                    @Override
                    public void onError(final ContextError error) {
                        // nothing to do
                    }
                });
            } catch (ContextProviderException e) {
                // Logged under the same StateManager tag as the other failures.
                Log.e(LOG_TAG, "Setting item for " + locationVisit.getContextType().toString() + " " + e.getMessage());
                throw new IllegalArgumentException("Invalid visit item");
            }
        } else {
            String message = "None sensing service was initialized.";
            Log.w(LOG_TAG, message);
            throw new IllegalArgumentException(message);
        }
    }
}

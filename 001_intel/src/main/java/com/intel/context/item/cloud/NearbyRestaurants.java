package com.intel.context.item.cloud;

import com.intel.context.item.ContextType;
import com.intel.context.item.cloud.nearbyrestaurants.Restaurant;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a list of nearby restaurants based on a location.
 * 
 */
public final class NearbyRestaurants extends CloudItem {
    /**
     * Enumeration for facilities available in a restaurant
     * 
     */
    public enum Facility {
        /**
         * Each string is the key looked up in a restaurant's facilities map. Renaming one stops
         * hasFacility from finding entries stored under the old key.
         */
        RESERVATIONS("reservations"),
        PARKING("parking"),
        SEATING_OUTDOOR("seatingOutdoor"),
        WIFI("wifi"),
        PAYMENT_CASH_ONLY("paymentCashOnly"),
        CREDIT_CARDS_ACCEPTED("creditCardsAccepted"),
        ALCOHOL("alcohol"),
        SMOKING("smoking"),
        MEAL_BREAK_FAST("mealBreakfast"),
        MEAL_LUNCH("mealLunch"),
        MEAL_DINNER("mealDinner"),
        MEAL_DELIVER("mealDeliver"),
        OPTIONS_ORGANIC("optionsOrganic"),
        OPTIONS_LOW_FAT("optionsLowfat"),
        OPTIONS_VEGETARIAN("optionsVegetarian"),
        OPTIONS_HEALTHY("optionsHealthy"),
        KIDS_GOOD_FOR("kidsGoodFor"),
        GROUPS_GOOD_FOR("groupsGoodFor"),
        ACCESSIBLE_WHEEL_CHAIR("accessibleWheelchair");

        private String value;

        private Facility(final String facility) {
            this.value = facility;
        }

        /**
         * Returns a string representation of a Facility.
         * 
         * @return the value of the Facility.
         */
        @Override
        public final String toString() {
            // Returns the key, not the constant name; for example WIFI gives "wifi".
            // Restaurant.hasFacility depends on this.
            return this.value;
        }
    }

    private List<Restaurant> restaurants = null;

    /**
     * Creates a nearby restaurants object.
     */
    public NearbyRestaurants() {
        // Starts with an empty list so add works without a call to the setter first.
        this.restaurants = new ArrayList<Restaurant>();
    }

    /**
     * @return the context type of this item.
     */
    @Override
    public final String getContextType() {
        return ContextType.NEARBY_RESTAURANTS.getIdentifier();
    }

    /**
     * @return a list of restaurants.
     */
    public final List<Restaurant> getNearbyRestaurants() {
        return this.restaurants;
    }

    /**
     * Sets a list of restaurants.
     * 
     * @param nearbyRestaurants
     *            a list of restaurants.
     */
    public final void setNearbyRestaurants(final List<Restaurant> nearbyRestaurants) {
        // Replaces the list with the caller's own list. Passing null makes a later add throw
        // NullPointerException.
        this.restaurants = nearbyRestaurants;
    }

    /**
     * Adds a restaurant.
     * 
     * @param restaurant
     *            a restaurant.
     */
    public final void add(final Restaurant restaurant) {
        // Restaurant does not override equals, so this check only drops the same instance added
        // twice. Two objects with equal ids are both kept. Each add scans the whole list.
        if (!this.restaurants.contains(restaurant)) {
            this.restaurants.add(restaurant);
        }
    }
}

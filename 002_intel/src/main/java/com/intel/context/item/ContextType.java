/*
 * Holds the catalogue of context types, each a shared constant binding a URN identifier, a short
 * name, the Item subclass that carries its data, and two flags saying whether it is a state item
 * and whether it is a cloud item. The item classes return their constant's identifier from
 * getContextType, and getValueOf maps such an identifier back to the constant by reflecting over
 * this class's public static fields. Unknown identifiers become a new custom type backed by
 * Custom. getInstance builds an empty item of the bound class.
 */
package com.intel.context.item;

import android.util.Log;

import com.intel.context.behavior.PredictionModel;
import com.intel.context.item.cloud.Date;
import com.intel.context.item.cloud.Geographic;
import com.intel.context.item.cloud.NearbyRestaurants;
import com.intel.context.item.cloud.Place;
import com.intel.context.item.cloud.TimeZone;
import com.intel.context.item.cloud.Traffic;
import com.intel.context.item.cloud.Weather;
import com.intel.context.item.historical.Private;
import com.intel.context.item.historical.Route;
import com.intel.context.item.historical.Search;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * This class defines the constants for ContextType identifications, and contains attributes of each
 * type.
 */
public final class ContextType {

    /**
     * Arguments are, in order: identifier, short name, item class, isStateItem, isCloudItem. Only
     * the identifier is used by getValueOf, so it must stay unique across constants; the short
     * name is never searched.
     */
    public static final ContextType SEARCH = new ContextType("urn:x-intel:context:type:search",
                    "search", Search.class, false, false);

    public static final ContextType ROUTE = new ContextType(
                    "urn:x-intel:context:type:location:route", "route", Route.class, false, false);

    public static final ContextType APPS = new ContextType(
                    "urn:x-intel:context:type:device:applications", "apps", AppsRunning.class, true,
                    false);

    public static final ContextType DEVICE_INFORMATION = new ContextType(
                    "urn:x-intel:context:type:device:information", "device_information",
                    DeviceInformation.class, true, false);

    /**
     * Eight constants set isCloudItem to true: PLACE, GEOGRAPHIC, TIMEZONE, NEARBY_RESTAURANTS,
     * WEATHER, TRAFFIC, DATE and PREDICTION; all of them except PREDICTION are also state items.
     */
    public static final ContextType PLACE = new ContextType(
                    "urn:x-intel:context:type:location:place", "place", Place.class, true, true);

    public static final ContextType GEOGRAPHIC = new ContextType(
                    "urn:x-intel:context:type:location:geographic", "geographic",
                    Geographic.class, true, true);

    public static final ContextType TIMEZONE = new ContextType(
                    "urn:x-intel:context:type:datetime:timezone", "timezone", TimeZone.class, true,
                    true);

    public static final ContextType NEARBY_RESTAURANTS = new ContextType(
                    "urn:x-intel:context:type:location:nearby:restaurants", "nearby_restaurants",
                    NearbyRestaurants.class, true, true);

    public static final ContextType LOCATION_VISITS = new ContextType(
                    "urn:x-intel:context:type:location:checkin:v1", "location_visits",
                    LocationVisit.class, true, false);

    public static final ContextType RATING = new ContextType("urn:x-intel:context:type:rating",
                    "rating", Rating.class, true, false);

    /**
     * One of five constants, with SEARCH, ROUTE, PANZOOMTILT and PREDICTION, whose isStateItem
     * flag is false.
     */
    public static final ContextType PRIVATE = new ContextType(
                    "urn:x-intel:context:type:developer-private", "private", Private.class, false,
                    false);

    public static final ContextType LOCATION = new ContextType(
                    "urn:x-intel:context:type:location:current", "current_location",
                    LocationCurrent.class, true, false);

    public static final ContextType CALL = new ContextType(
                    "urn:x-intel:context:type:device:telephony:call", "call", Call.class, true,
                    false);

    public static final ContextType BATTERY = new ContextType(
                    "urn:x-intel:context:type:device:battery", "battery", Battery.class, true,
                    false);

    public static final ContextType MUSIC = new ContextType(
                    "urn:x-intel:context:type:media:audio", "music", Music.class, true, false);

    public static final ContextType CONTACTS = new ContextType(
                    "urn:x-intel:context:type:device:contacts", "contacts", ContactsList.class,
                    true, false);

    public static final ContextType CALENDAR = new ContextType(
                    "urn:x-intel:context:type:device:calendar", "calendar", Calendar.class, true,
                    false);

    public static final ContextType NETWORK = new ContextType(
                    "urn:x-intel:context:type:device:network", "network", Network.class, true, false);

    public static final ContextType INSTALLED_APPS = new ContextType(
                    "urn:x-intel:context:type:device:installedapplications", "installed_apps",
                    AppsInstalled.class, true, false);

    public static final ContextType ACTIVITY_RECOGNITION = new ContextType(
                    "urn:x-intel:context:type:device:activity:recognition", "activity_recognition",
                    ActivityRecognition.class, true, false);

    public static final ContextType MESSAGE = new ContextType(
                    "urn:x-intel:context:type:device:telephony:message", "message", Message.class,
                    true, false);

    public static final ContextType WEATHER = new ContextType(
                    "urn:x-intel:context:type:environment:weather:current", "weather",
                    Weather.class, true, true);

    public static final ContextType TRAFFIC = new ContextType(
                    "urn:x-intel:context:type:location:nearby:traffic", "traffic", Traffic.class,
                    true, true);

    public static final ContextType DATE = new ContextType(
                    "urn:x-intel:context:type:datetime:date", "date", Date.class, true, true);

    public static final ContextType AUDIO = new ContextType(
                    "urn:x-intel:context:type:device:audio:classification", "audio_classification",
                    AudioClassification.class, true, false);

    public static final ContextType TERMINAL_CONTEXT = new ContextType(
                    "urn:x-intel:context:type:device:terminal:context", "terminal_context",
                    TerminalContext.class, true, false);

    public static final ContextType PEDOMETER = new ContextType(
                    "urn:x-intel:context:type:device:activity:pedometer", "pedometer",
                    Pedometer.class, true, false);

    /**
     * Short names do not follow one spelling; this one and several gesture types use hyphens,
     * PREDICTION uses "predictionModel", so code matching on short names must use them exactly as
     * written.
     */
    public static final ContextType DEVICE_POSITION = new ContextType(
                    "urn:x-intel:context:type:device:device-position", "device-position",
                    DevicePositionItem.class, true, false);

    public static final ContextType GLYPH = new ContextType(
                    "urn:x-intel:context:type:device:glyph", "glyph", GlyphItem.class, true, false);

    public static final ContextType INSTANT_ACTIVITY = new ContextType(
                    "urn:x-intel:context:type:device:instant-activity", "instant-activity",
                    InstantActivityItem.class, true, false);

    public static final ContextType SHAKING = new ContextType(
                    "urn:x-intel:context:type:device:shaking", "shaking", ShakingItem.class, true,
                    false);

    public static final ContextType TAPPING = new ContextType(
                    "urn:x-intel:context:type:device:tapping", "tapping", TappingItem.class, true,
                    false);

    public static final ContextType GESTURE_EAR_TOUCH = new ContextType(
                    "urn:x-intel:context:type:device:gesture-ear-touch", "ear-touch",
                    EarTouchItem.class, true, false);

    public static final ContextType GESTURE_FLICK = new ContextType(
                    "urn:x-intel:context:type:device:gesture-flick", "flick", FlickItem.class, true,
                    false);

    public static final ContextType LIFT = new ContextType("urn:x-intel:context:type:device:lift",
                    "lift", LiftItem.class, true, false);

    public static final ContextType USER_DEFINED_GESTURE = new ContextType(
                    "urn:x-intel:context:type:device:udg", "udg", UDGItem.class, true, false);
                    
    public static final ContextType PANZOOMTILT = new ContextType(
                    "urn:x-intel:context:type:device:panzoomtilt", "panzoomtilt", PanZoomTiltItem.class,
                    false, false);

    public static final ContextType BEACONS = new ContextType(
                    "urn:x-intel:context:type:device:beacons:estimote", "beacons",
                    Beacons.class, true, false);

    /**
     * The only constant whose item class comes from the behavior package instead of the item
     * packages.
     */
    public static final ContextType PREDICTION = new ContextType(
                    "urn:x-intel:context:type:prediction", "predictionModel",
                    PredictionModel.class, false, true);

    public static final ContextType ENERGY_EXPENDITURE = new ContextType(
                    "urn:x-intel:context:type:device:energyexpenditure", "ee", EEItem.class,
                    true, false);

    /** Identifier of the ContextType */
    private String mIdentifier;

    /** Short name */
    private String mShortName;

    /** Item class type */
    private Class mItemClass;

    /** Is a state item */
    private boolean mIsStateItem;

    /** Is a Cloud Item */
    private boolean mIsCloudItem;

    /**
     * Constructor
     * <ul>
     * <li>isCloudItem: is a cloud item</li>
     * <li>isStateItem: is a state item</li>
     * <li>identifier: identifier</li>
     * <li>shortName: short name</li>
     * <li>itemClass: {@link Class}</li>
     * </ul>
     */
    public ContextType(String identifier, String shortName, Class itemClass,
                    boolean isStateItem, boolean isCloudItem) {
        // No argument is checked, so a null identifier is accepted here but would make getValueOf
        // and toString hand back null. The constructor is public so that getValueOf, and other
        // callers, can build types outside the constant list.
        this.mIdentifier = identifier;
        this.mShortName = shortName;
        this.mItemClass = itemClass;
        this.mIsStateItem = isStateItem;
        this.mIsCloudItem = isCloudItem;
    }

    /**
     * Returns the URN identifier, not the short name, so string concatenation and logging show
     * values such as "urn:x-intel:context:type:device:battery".
     */
    @Override
    public String toString() {
        return mIdentifier;
    }

    /**
     * Get identifier
     * 
     * @return identifier
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * Get short name
     * 
     * @return short name
     */
    public String getShortName() {
        return mShortName;
    }

    /**
     * Get item class
     * 
     * @return item Class
     */
    public Class<?> getItemClass() {
        // The field is a raw Class; the getter widens it to Class<?> so callers can use it without
        // unchecked warnings, but nothing guarantees the class actually extends Item.
        return mItemClass;
    }

    /**
     * IS a state Item
     * 
     * @return true if it is a state item
     */
    public boolean isStateItem() {
        return mIsStateItem;
    }

    /**
     * Is a Cloud items
     * 
     * @return true if it is a cloud item
     */
    public boolean isCloudItem() {
        return mIsCloudItem;
    }

    /**
     * Get the specific class instance of the {@link ContextType}
     * 
     * @return {@link Item}
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    public Item getInstance() throws IllegalAccessException, InstantiationException,
                    InvocationTargetException, NoSuchMethodException {
        try {
            // Class.newInstance throws InstantiationException when the class has no no-argument
            // constructor, among other causes; in that case the catch retries with a public
            // constructor taking a single String and passes this type's identifier. If neither
            // constructor exists, getConstructor's NoSuchMethodException propagates to the caller.
            return (Item) mItemClass.newInstance();
        } catch (InstantiationException ex) {
            // fall back to a constructor taking the identifier
            return (Item) mItemClass.getConstructor(String.class).newInstance(mIdentifier);
        }
    }

    /**
     * Get ContextType from ContextType value
     * <ul>
     * <li>if no ContextType from value, create it as a custom ContextType.</li>
     * </ul>
     * 
     * @return ContextType
     */
    public static ContextType getValueOf(String id) {
        // getFields returns only public fields, so the private instance fields below are never
        // visited; the array comes back in no guaranteed order, which is harmless only while
        // identifiers stay unique.
        Field[] fields = ContextType.class.getFields();
        ContextType item = null;

        for (Field field : fields) {
            try {
                // The instanceof test skips any public static field of another type. get is called
                // with null because every visited field is static.
                if (field.get(null) instanceof ContextType) {
                    item = (ContextType) field.get(null);

                    if (item != null) {
                        // The comparison calls equals on the argument, so a null id throws
                        // NullPointerException at the first constant reached. Matching is exact
                        // and case-sensitive; for example "urn:x-intel:context:type:device:call"
                        // matches nothing, because CALL's identifier ends in telephony:call.
                        if (id.equals(item.getIdentifier())) {
                            return item;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // Access and argument failures are only logged, and the loop continues, so a field
                // that cannot be read is treated as no match.
                Log.e(ContextType.class.getName(), "Error creating item instance");
            } catch (IllegalAccessException e) {
                Log.e(ContextType.class.getName(), "Error creating item instance");
            }
        }

        // if no ContextType from value, create it as a custom
        // ContextType.
        return new ContextType(id, id, Custom.class, true, false);
    }

    /**
     * Get all relevant ContextTypes values
     * 
     * @return ContextType[] ContextTypes
     */
    public static ContextType[] values() {

        // The result is sized to the number of public fields, not to the number of ContextType
        // constants. Today every public field is a constant, so the array is exactly full; adding
        // a public field of another type would leave null entries at the end.
        Field[] fields = ContextType.class.getFields();
        ContextType[] listContextType = new ContextType[fields.length];
        int i = 0;

        for (Field field : fields) {

            try {
                // Constants are appended in the order getFields returns them, which the JDK does
                // not specify, so callers must not rely on the declaration order.
                if ((field.get(null) instanceof ContextType)) {
                    listContextType[i] = (ContextType) field.get(null);
                    i++;
                }
            } catch (IllegalArgumentException e) {
                Log.e(ContextType.class.getName(), "Error getting ContextType");
            } catch (IllegalAccessException e) {
                Log.e(ContextType.class.getName(), "Error getting ContextType");
            }
        }
        // A fresh array is built on each call, so callers may modify it without affecting the
        // constants or later calls. Custom types created by getValueOf are never included, because
        // they are not fields of this class.
        return listContextType;
    }
}

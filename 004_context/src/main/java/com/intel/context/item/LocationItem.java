/*
 * Wraps an Android Location together with a name, a separate radius value and the inherited
 * activity and timestamp, and converts it to and from a JSON object that has a nested location
 * block. toJson and populateFromJson use the same date pattern in the device's default time zone,
 * so times round-trip but lose their milliseconds. The sensing value and the situation value are
 * the same coordinate-plus-radius object, and the constructor switches the situation flag on.
 */
package com.intel.context.item;

import android.location.Location;
import android.util.Log;

import com.intel.context.Type;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationItem extends Item {

    private static final String LOG_TAG =
            "com.intel.sensing.client.state.LocationState";
    private String mName;
    private Location mLocation;
    /**
     * Written as radius and used as the accuracy in the sensing and situation values; it is
     * independent of the Location's own accuracy.
     */
    private double mAccuracy;

    public LocationItem() {
        pushToSituationRequired = true;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public double getAccuracy() {
        return mAccuracy;
    }

    public void setAccuracy(double accuracy) {
        this.mAccuracy = accuracy;
    }

    @Override
    public String toJson() {
        // mLocation must be set before this is called, or the Location getters throw
        // NullPointerException. The Z pattern letter writes an offset such as +0100, which the
        // identical pattern in populateFromJson parses back.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ");
        Date time = new Date();
        Date timeStamp = new Date();
        time.setTime(mLocation.getTime());
        // getTimestamp sets the timestamp to now if it was unset, so serializing can change the
        // item.
        timeStamp.setTime(getTimestamp());

        return "{" + "\"activity\": \"" + getActivity() + "\"," + " \"name\": \""
                + esc(mName) + "\"," + " \"location\": {" + " \"provider\": " + "\""
                + esc(mLocation.getProvider()) + "\"," + " \"longitude\": "+ mLocation.getLongitude()
                + "," + " \"latitude\": " + mLocation.getLatitude()
                + "," + " \"accuracy\": " + mLocation.getAccuracy()
                + "," + " \"altitude\": " + mLocation.getAltitude() + "," + " \"speed\": "
                + mLocation.getSpeed() + "," + " \"bearing\": " + mLocation.getBearing()
                + "," + " \"time\": " + "\"" + df.format(time) + "\"" + "},"
                + " \"radius\": " + mAccuracy + "," + " \"timestamp\": \""
                + (df.format(timeStamp)) + "\"" + "}";

    }

    @Override
    public String getSensingValue() {
        return "{\"longitude\": " + mLocation.getLongitude() + "," + "\"latitude\": "
                + mLocation.getLatitude() + "," + "\"accuracy\": " + mAccuracy + "}";
    }

    @Override
    public String getSituationValue() {
        return "{\"longitude\": " + mLocation.getLongitude() + "," + "\"latitude\": "
                + mLocation.getLatitude() + "," + "\"accuracy\": " + mAccuracy + "}";
    }

    @Override
    public String getSituationExtension() {
        return "{" + "\"activity\": \"" + getActivity() + "\"}";
    }

    @Override
    public void populateFromJson(String jsonString) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ");
        try {
            JSONObject theJSON = new JSONObject(jsonString);
            JSONObject theLocationJSON = null;
            setActivity(theJSON.getString("activity"));
            mName = theJSON.getString("name");
            theLocationJSON = theJSON.getJSONObject("location");
            mLocation = new Location(theLocationJSON.getString("provider"));
            mLocation.setLatitude(theLocationJSON.getDouble("latitude"));
            mLocation.setLongitude(theLocationJSON.getDouble("longitude"));
            // Only whole seconds survive: a Location time of 1500 ms is written as second 1 and
            // read back as 1000 ms.
            mLocation.setTime(format.parse(theLocationJSON.getString("time")).getTime());
            // Accuracy, altitude, speed and bearing are optional. If one is missing, the error is
            // logged and the rest of this block is skipped, but radius and timestamp are still
            // read.
            try {
                mLocation.setAccuracy((float) theLocationJSON.getDouble("accuracy"));
                mLocation.setAltitude(theLocationJSON.getDouble("altitude"));
                mLocation.setSpeed((float) theLocationJSON.getDouble("speed"));
                mLocation.setBearing((float) theLocationJSON.getDouble("bearing"));
            } catch (JSONException e) {
                 Log.e(LOG_TAG, "fromJson:", e);
            }
            mAccuracy = theJSON.getDouble("radius");
            setTimestamp(format.parse(theJSON.getString("timestamp")).getTime());
        } catch (JSONException e) {
              // Any other missing key stops parsing where it fails, and so does a bad date. Fields
              // assigned before that point keep their new values, so the item can be left partly
              // updated.
              Log.e(LOG_TAG, "fromJson:", e);
        } catch (ParseException p) {
            Log.e(LOG_TAG, "fromJson:", p);
        }

    }

    @Override
    public Type getStateType() {
        return Type.LOCATION;
    }

}

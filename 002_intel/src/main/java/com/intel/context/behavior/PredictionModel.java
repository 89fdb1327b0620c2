package com.intel.context.behavior;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prediction model is data container which inherits from Item. Once it is acquired user has information
 * about some prediction. 
 * <p>
 * Following is JSON format example of prediction model.
 * <pre>
 * {@code
 * {"predictions": [
 *  {
 *       "owner": {
 *           "user_id": "..."
 *   },
 *       "conditions": {
 *          "hourOfDay": "12",
 *           "partOfWeek": "1",
 *           "place": "HOME",
 *           "weatherCondition": "CLOUDS"
 *   },
 *       "prediction": {
 *          "type": "ACTIVITY_RECOGNITION",
 *           "value": {
 *               "perform": "true",
 *               "activity": "running"
 *          }
 *   }
 *  }, ...
 * }
 * 
 * 
 * }
 * </pre>
 * </p>
 * 
 * 
 *
 */
public class PredictionModel extends Item {

    /**
     * This class name is the log tag for the outer class and for every inner parser.
     */
    String className = this.getClass().getName();

    /**
     * Filled only in the constructor. An empty input array gives a model with no entries.
     */
    private ArrayList<PredictionModelEntry> modelEntries = new ArrayList<PredictionModelEntry>();

    /**
     * PredictionModel() constructor
     * 
     * @param jsonArray container for PredictionModel objects
     * @exception ContextException 
     */
    public PredictionModel(JSONArray jsonArray) throws ContextException {
        // The whole array is parsed in one pass. The first malformed entry throws
        // ContextException, and no partial model is returned.
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // A non-object element throws JSONException here, which is wrapped below. Errors
                // from the inner constructors are already ContextException and propagate as they
                // are.
                JSONObject object = jsonArray.getJSONObject(i);
                Owner owner = new Owner(object);
                Conditions cond = new Conditions(object);
                Prediction pred = new Prediction(object);

                modelEntries.add(new PredictionModelEntry(owner, cond, pred));
            }
        } catch (JSONException e) {
            String errorMessage = "JSON exception occurred while analyzing JSON object.";
            Log.e(className, errorMessage);
            // The error code is joined into the message text, so callers see one string, not a
            // separate code.
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                    + ": JSON exception occurred while parsing Prediction model.");
        }

    }

    /**
     * 
     * @return ArrayList of PredictionModelEntry objects which represent whole prediction model.
     */
    public ArrayList<PredictionModelEntry> getPredictionModelArray() {
        // Returns the internal list, not a copy. Changes made by callers alter this model.
        return modelEntries;
    }

    @Override
    public String getContextType() {
        // The model is stored and queried under PREDICTION. PredictionModelManager.existsLocally
        // looks it up by this type.
        return ContextType.PREDICTION.getIdentifier();
    }

    /**
     * PredictionModelEntry inner class is for storing prediction model list.
     * 
     *
     */
    public class PredictionModelEntry {
        private Owner owner;
        private Conditions conditions;
        private Prediction prediction;

        /**
         * PredictionModelEntry() constructor
         * <p>
         * Constructor takes three parameters and forms model entry.
         * </p>
         * @param owner owner object
         * @see Owner
         * 
         * @param cond conditions object
         * @see Conditions
         * 
         * @param pred prediction object
         * @see Prediction
         */
        public PredictionModelEntry(Owner owner, Conditions cond, Prediction pred) {
            this.owner = owner;
            this.conditions = cond;
            this.prediction = pred;
        }

        /**
         * 
         * @return conditions object
         */
        public Conditions getModelEntryConditions() {
            return this.conditions;
        }

        /**
         * 
         * @return prediction object
         */
        public Prediction getModelEntryPrediction() {
            return this.prediction;
        }
    }

    /**
     * Inner class which represent Owner specific prediction.
     * 
     * <p> 
     * Support only user_id.
     * </p>
     * 
     */
    public class Owner {

        @SerializedName("user_id")
        private String user_id;

        /**
         * Owner constructor takes server response JSON object and extract user ID.
         * 
         * @param currentObject server response JSON object
         * @exception ContextException
         */
        public Owner(JSONObject currentObject) throws ContextException {
            try {
                // The entry must contain an "owner" object with "user_id". Either key missing
                // throws ContextException.
                JSONObject owner = currentObject.getJSONObject("owner");
                String user_id = owner.getString("user_id");
                setUser_id(user_id);
            } catch (JSONException e) {
                String errorMessage = "JSON exception occurred while analyzing JSON object.";
                Log.e(className, errorMessage);
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + ": JSON exception occurred while parsing Prediction model.");
            }
        }

        /**
         * Simple setter for USER ID
         * 
         * @param user_id user id string
         */
        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        /**
         * Simple getter for USER ID
         * 
         * @return user ID string
         */
        public String getUser_id() {
            return user_id;
        }
    }

    /**
     * Inner class which represent Conditions specific prediction.
     * 
     * <p>
     * Support only hourOfDay, partOfWeek, place and weatherCondition.
     * </p>
     * 
     * 
     */
    public class Conditions {

        /**
         * These names equal the server keys, so Gson output of a Conditions object uses the same
         * keys the constructor reads.
         */
        @SerializedName("hourOfDay")
        private String hourOfDay;

        @SerializedName("partOfWeek")
        private String partOfWeek;

        @SerializedName("place")
        private String place;

        @SerializedName("weatherCondition")
        private String weatherCondition;

        /**
         * Conditions constructor takes server response JSON object and extract hour of day, part
         * of week, place and weather condition.
         * 
         * @param currentObject server response JSON object
         * @exception ContextException exception
         */
        public Conditions(JSONObject currentObject) throws ContextException {
            try {
                // All four condition keys are required. Any one missing fails the whole model.
                JSONObject conditions = currentObject.getJSONObject("conditions");
                // Values are kept as strings, e.g. hourOfDay "12" and partOfWeek "1" from the
                // example above.
                String hourOfDay = conditions.getString("hourOfDay");
                String partOfWeek = conditions.getString("partOfWeek");
                String place = conditions.getString("place");
                String weatherCondition = conditions.getString("weatherCondition");
                setConditions(hourOfDay, partOfWeek, place, weatherCondition);
            } catch (JSONException e) {
                String errorMessage = "JSON exception occurred while analyzing JSON object.";
                Log.e(className, errorMessage);
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + ": JSON exception occurred while parsing Prediction model.");
            }
        }

        /**
         * Setter for additional conditions for prediction.
         * 
         * @param hourOfDay hour of day string
         * @param partOfWeek part of week string
         * @param place place string
         * @param weatherCondition weather condition string
         */
        public void setConditions(String hourOfDay, String partOfWeek, String place,
                String weatherCondition) {
            this.hourOfDay = hourOfDay;
            this.partOfWeek = partOfWeek;
            this.place = place;
            this.weatherCondition = weatherCondition;
        }

        /**
         * Simple getter for hour of day.
         * 
         * @return hour of day string
         */
        public String getHourOfDay() {
            return hourOfDay;
        }

        /**
         * Simple getter for part of week.
         * 
         * @return part of week string 
         */
        public String getPartOfWeek() {
            return partOfWeek;
        }

        /**
         * Simple getter for place.
         * 
         * @return place string
         */
        public String getPlace() {
            return place;
        }

        /**
         * Simple getter for weather condition.
         * 
         * @return weather condition string
         */
        public String getWeatherCondition() {
            return weatherCondition;
        }
    }

    /**
     * Inner class which represent Prediction object which has result and details about result.
     * 
     * 
     */
    public class Prediction {
        /**
         * Gson writes these under "type" and "value", the same keys the constructor reads from
         * "prediction".
         */
        @SerializedName("type")
        private String predictionType;

        @SerializedName("value")
        private PredictionValue predictionValue;

        /**
         * Prediction constructor takes server response JSON object and extracts details about prediction i.e.
         * type.
         * 
         * @param currentObject current server response JSON object
         * @exception ContextException exception
         */
        public Prediction(JSONObject currentObject) throws ContextException {
            try {
                // "prediction.value" must hold both "perform" and "activity". A missing key throws
                // before any field is set.
                JSONObject predictionValues = currentObject.getJSONObject("prediction")
                        .getJSONObject("value");
                // Kept as a string, e.g. "true", not converted to a boolean.
                String perform = predictionValues.getString("perform");
                String activity = predictionValues.getString("activity");
                PredictionValue value = new PredictionValue(perform, activity);

                // The type is read after the value. If it is missing, the already parsed value is
                // dropped and nothing is assigned.
                String type = currentObject.getJSONObject("prediction").getString("type");

                this.predictionType = type;
                this.predictionValue = value;
            } catch (JSONException e) {
                String errorMessage = "JSON exception occurred while analyzing JSON object.";
                Log.e(className, errorMessage);
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + ": JSON exception occurred while parsing Prediction model.");
            }
        }

        /**
         * Simple getter for prediction type.
         * 
         * @return type prediction type 
         */
        public String getPredictionType() {
            return this.predictionType;
        }

        /**
         * Simple getter for prediction value.
         * 
         * @return value prediction value
         */
        public PredictionValue getPredictionValue() {
            return this.predictionValue;
        }

    }

    /**
     * Inner class which represent PredictionValue object which contains prediction result values.
     * 
     * 
     */
    public class PredictionValue {
        /**
         * Names match the server's "value" keys, so Gson output of a value mirrors the input
         * shape.
         */
        @SerializedName("perform")
        private String perform;
        @SerializedName("activity")
        private String activity;

        /**
         * PredictionValue constructor has two parameters which are result details.
         * 
         * @param per information about performing
         * @param act information about activity that will be performed
         */
        public PredictionValue(String per, String act) {
            // Both strings are stored unchecked and may be null.
            this.perform = per;
            this.activity = act;
        }

        /**
         * Simple getter for information about performing.
         * 
         * @return perform
         */
        public String getPerform() {
            return perform;
        }

        /**
         * Simple getter for information about activity.
         * 
         * @return activity
         */
        public String getActivity() {
            return activity;
        }
    }

}

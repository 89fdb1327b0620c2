package com.intel.context.behavior;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.ContextType;
import com.intel.context.item.activityrecognition.ActivityName;

import java.util.HashMap;

/**
 * Built-in implementation for prediction options.
 * <p>
 * Behavior SDK provides support for ACTIVITY_RECOGNITION prediction out of the box.Check available
 * activities names {@linkplain ActivityName} 
 * When available there is no need to build {@linkplain IPredictionOptions} object and extend
 * {@linkplain PredictionModelRestAdapter}.
 * </p> 
 * @see Behavior
 *
 */
public class ActivityPredictionOptions implements IPredictionOptions {

    /**
     * Gson writes this field under "predictionModelType", and the parameters under
     * "predictionModelParams".
     */
    @SerializedName("predictionModelType")
    private String predictionContextType;

    @SerializedName("predictionModelParams")
    private HashMap<String, Object> predictionParameters;

    private String activityTypeKey = "activity_type";

    /**
     * ActivityPredictionOptions constructor for predicting activities
     * 
     * @param activityName with activity name that want to predict
     * @see ActivityName
     */
    public ActivityPredictionOptions(ActivityName activityName) {
        // The type is always the ACTIVITY_RECOGNITION identifier. Only the activity varies between
        // instances.
        this.setPredictionParameterType(ContextType.ACTIVITY_RECOGNITION.getIdentifier());
        HashMap<String, Object> predictionParams = new HashMap<String, Object>();
        // The activity is stored under "activity_type" as its toString(). A null activityName
        // throws NullPointerException here.
        predictionParams.put(activityTypeKey, activityName.toString());
        this.setPredictionParameterValue(predictionParams);
    }

    public String getActivityType(){
        // Throws NullPointerException if the parameter map was replaced by null or by a map
        // without "activity_type".
        return predictionParameters.get(activityTypeKey).toString();
    }
    @Override
    public void setPredictionParameterType(String type) {
        this.predictionContextType = type;
    }

    @Override
    public String getPredictionContextType() {
        return predictionContextType;
    }

    @Override
    public void setPredictionParameterValue(HashMap<String, Object> params) {
        // Replaces the whole map by reference, so the map built in the constructor is dropped.
        this.predictionParameters = params;
    }

    @Override
    public HashMap<String, Object> getPredictionParameters() {
        return predictionParameters;
    }

}

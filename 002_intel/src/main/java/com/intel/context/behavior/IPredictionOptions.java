package com.intel.context.behavior;

import java.util.HashMap;

/**
 * Interface for building customer prediction options container.
 * <p>
 * User must build this object to announce prediction type which will be requested and additional
 * options to complete prediction.
 * </p>
 * 
 * @see ActivityPredictionOptions
 * 
 */

public interface IPredictionOptions {
    /**
     * Simple method for setting prediction type.
     * 
     * @param type prediction type string.
     */
    void setPredictionParameterType(String type);

    /**
     * Simple getter for prediction type.
     * 
     * @return prediction type string.
     */
    String getPredictionContextType();

    /**
     * Simple setter for additional parameters needed to complete prediction.
     * 
     * @param params all additional parameters
     */
    void setPredictionParameterValue(HashMap<String, Object> params);

    /**
     * Simple getter of prediction parameters.
     * 
     * @return all prediction parameters stored in hashmap
     */
    HashMap<String, Object> getPredictionParameters();
}

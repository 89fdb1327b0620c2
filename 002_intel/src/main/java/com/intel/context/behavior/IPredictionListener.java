package com.intel.context.behavior;

import com.intel.context.error.ContextError;

/**
 * Listener for prediction result. Presents two methods.
 * <p>
 * onPredictionModelReceived(PredictionModel predictionModel) which is called when prediction is successful.
 * onPredictionModelError(ContextError contextError) which is called when prediction is failed.
 * </p>
 *
 */
public interface IPredictionListener {
	/**
	 * When prediction is completed successfully this method will be executed.
	 * 
	 * @param predictionModel prediction model container
	 * @see PredictionModel
	 */
	public void onPredictionModelReceived(PredictionModel predictionModel);
	/**
	 * When prediction is completed unsuccessfully this method will be executed.
	 * 
	 * @param error error container
	 */
	public void onPredictionModelError(ContextError error);
}

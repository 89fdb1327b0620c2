package com.intel.context.behavior;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.storage.ItemDatabase;
import com.intel.context.provider.storage.ItemQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PredictionModelManager class which represent main container for storing acquired prediction
 * model.
 */
public class PredictionModelManager {

    private IPredictionOptions predictionOptions;
    private PredictionModel predictionModel;
    private ItemDatabase localDatabase;
    private String className = this.getClass().getName();

    /**
     * Constructor that has two parameters.
     * <p>
     * First one is application context which is critical for opening local database. Second
     * parameter is object which has prediction options.
     * </p>
     * 
     * @param appContext application context
     * @param predictionOptions prediction options
     */
    public PredictionModelManager(Context appContext, IPredictionOptions predictionOptions) {
        this.predictionOptions = predictionOptions;
        this.localDatabase = new ItemDatabase(appContext);

    }

    /**
     * 
     * @return prediction options
     */
    public IPredictionOptions getPredictionModelOptions() {
        return this.predictionOptions;
    }

    /**
     * 
     * @return prediction model object
     * @see PredictionModel
     */
    public PredictionModel getPredictionModel() {
        return this.predictionModel;
    }

    /**
     * 
     * @param jsonModel server response JSON object which contains prediction model details.
     * @exception ContextException exception
     */
    public void setPredictionModel(JSONObject jsonModel) throws ContextException {
        // Entries are copied out of "predictions" first. A missing key or non-object element fails
        // here, before any parsing or saving.
        JSONArray array = new JSONArray();
        try {
            JSONArray newArray = jsonModel.getJSONArray("predictions");
            for (int i = 0; i < newArray.length(); i ++) {
                array.put(newArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            String errorMessage = "JSON exception occurred while coping JSON onject.";
            Log.e(className, errorMessage);
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                    + ": JSON exception occurred building Prediction model.");
        }

        try {
            // The model field is replaced before the insert. If saving then fails, the new model
            // stays in memory even though this method throws.
            this.predictionModel = new PredictionModel(array);

            /* Build a new array list to contain the only resulting prediction model. */
            ArrayList<Item> list = new ArrayList<Item>();
            // The whole model is saved as one PREDICTION item, not one item per entry.
            list.add(predictionModel);
            this.localDatabase.insertItems(list, true);
        } catch (Exception e) {
            String errorMessage = "Unknown exception occurred.";
            Log.e(className, errorMessage);
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                    + ": Unknown exception occurred while saving Prediction model.");
        }
    }

    /**
     * This method will check whether there is locally stored prediction model.
     * <p>
     * 
     * If model exist, no need for prediction request towards the cloud.
     * </p>
     * 
     * @return true if locally stored prediction model exist, false if not
     * @exception ContextException exception
     */
    public boolean existsLocally() throws ContextException {
        ItemQuery predictionModelEntry = new ItemQuery();
        ArrayList<ContextType> type = new ArrayList<ContextType>();
        type.add(ContextType.PREDICTION);
        predictionModelEntry.setContextTypes(type);
        // Only one PREDICTION item is requested, and the first one returned is used.
        predictionModelEntry.setLimit(1);
        try {
            /* Look for this prediction model in the local database. */
            List<?> items = this.localDatabase.getItems(predictionModelEntry);

            /* If it is found and if it is correct return it as it is. */
            if (!items.isEmpty()) {
                // A stored item that is not a PredictionModel raises ClassCastException, which the
                // catch below turns into ContextException.
                PredictionModel storedModel = (PredictionModel) items.get(0);

                ArrayList<PredictionModel.PredictionModelEntry> list = storedModel.getPredictionModelArray();
                if (list != null) {
                    if (!list.isEmpty()) {
                        // The entries go through a Gson round trip and are rebuilt by the same
                        // constructor that parses server data. Any failure here throws instead of
                        // returning false.
                        Gson gson = new Gson();
                        String str = gson.toJson(list);
                        JSONArray entries = new JSONArray(str);

                        this.predictionModel = new PredictionModel(entries);

                        return true;
                    }
                }
            }
        } catch (Exception e) {
            String errorMessage = "Unknown exception occurred while querying local DB.";
            Log.e(className, errorMessage);
            throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                    + ": Unknown exception occurred while querying local DB");
        }
        // Reached when nothing is stored or the stored model has no entries. The current
        // predictionModel is then left unchanged.
        return false;
    }
}

package com.intel.context.behavior;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.common.Settings;
import com.intel.context.Behavior;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.rest.AuthorizationException;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.exception.ContextException;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * REST adapter which handles the creation and performing of RESTful calls to Behavior API.
 * <p>
 * Adapter handles GET and POST requests. For using POST all options must be provided as
 * {@code IpredictionOptions} object.
 * </p>
 * 
 * @see IPredictionOptions
 * 
 * 
 */
public class PredictionModelRestAdapter extends AsyncTask<Void, Void, String> {

    private String className = PredictionModelRestAdapter.class.getName();
    private IRestServiceFactory restServiceFactory;
    private JSONObject result;
    private AuthInternal auth;
    private HashMap<String, Object> bodyParams;
    /**
     * GET sends no body, POST sends bodyParams as JSON, and any other value fails the
     * request.
     */
    private int method = IRestService.GET;
    private Behavior behavior;

    /**
     * PredictionModelRestAdapter constructor for initializing GET or POST requests.
     * 
     * @param method requested method
     * @param restServiceFactory rest service factory object which is used for creating rest
     *        services.
     * @param mAppContext application context required for creating authentication object.
     * @param behavior object notified of the result ({@linkplain Behavior})
     */
    public PredictionModelRestAdapter(int method, IRestServiceFactory restServiceFactory,
            Context mAppContext, Behavior behavior) {
        this.restServiceFactory = restServiceFactory;
        this.auth = AuthInternal.getInstance(mAppContext);
        this.bodyParams = new HashMap<String, Object>();

        this.behavior = behavior;
        this.method = method;
    }

    /**
     * Setter for body post parameters which has options {@code IpredictionOptions} as parameter.
     * @param predictionOptions prediction options
     * 
     * @see IPredictionOptions
     */
    public void setBodyParams(IPredictionOptions predictionOptions) {
        // The body becomes {"type": context type, "value": parameter map}. Calling this again
        // overwrites both keys.
        this.bodyParams.put("type", predictionOptions.getPredictionContextType());
        this.bodyParams.put("value", predictionOptions.getPredictionParameters());
    }

    /**
     * Returns null on success, with the "data" object left in the result field. Otherwise it
     * returns an error message. onPostExecute depends on this null-or-message contract.
     */
    private String performRequest() {
        String errorMessage = null;
        try {
            String url = Settings.getPredictionServiceUrl();
            IRestService rest = restServiceFactory.create(url);
            
            if (auth.isAuthorized()) {
                // Header format is "<token type> <token>", built from the current access token.
                rest.addHeader("Authorization", auth.getAccessToken()
                        .getTokenType()
                        + " " + auth.getAccessToken().getToken());
            } else {
                Log.e(className, "Auth error");
                // Thrown inside the try, so the generic catch below turns it into the returned
                // message.
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + ": NOt authorized");
            }

            JSONObject data;
            if (this.method == IRestService.GET) {
                /* Retrieve a response */
                ServiceResponse response = rest.executeResponse(IRestService.GET);
                // Only exactly 200 is accepted. Any other code, including other 2xx codes, fails
                // the request.
                if (response.getResponseCode() == IRestService.HTTP_OK) {
                    /* Code is 200 and can proceed in usual manner */
                } else {
                    Utils.errorMessage(response);
                    throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "REST Error");
                }
                // The response must contain a "data" object. Otherwise a JSONException is turned
                // into the returned message.
                data = response.getJson().getJSONObject("data");
            } else if (this.method == IRestService.POST) {
                /* Set the body of the request, object arguments. */
                Gson gson = new Gson();

                String json = gson.toJson(bodyParams);
                rest.setObject(json);
                // The JSON content type is set only on the request that carries a body.
                rest.addHeader("Content-Type", "application/json");

                ServiceResponse response = rest.executeResponse(IRestService.POST);
                if (response.getResponseCode() == IRestService.HTTP_OK) {
                    /* Code is 200 and can proceed in usual manner */
                } else {
                    Utils.errorMessage(response);
                    Log.e(className, "REST error");

                    throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR + "REST Error");
                }
                data = response.getJson().getJSONObject("data");
            } else {
                Log.e(className, "REST error");
                throw new ContextException(ErrorCode.BEHAVIOR_API_ERROR
                        + "Unsupported REST method.");
            }
            
            // The result field is set only when every step succeeded.
            this.result = data;
        } catch (AuthorizationException e) {
            Log.e(className, "Invalid response from Context Service");
            errorMessage = "Invalid response from Context Service";
        } catch (Exception e) {
            Log.e(className, "REST error");
            errorMessage = "Rest error occurred when calling prediction cloud api: " + e.getMessage();
        }
        return errorMessage;
    }

    /**
     * On compete feedback to Behavior object.
     * 
     * @see Behavior
     */
    @Override
    protected void onPostExecute(final String errorMessage) {
        super.onPostExecute(errorMessage);
        // A null message means success, and the Behavior object receives the parsed "data" object.
        if (errorMessage == null) {
            this.behavior.onPredictionModelReceived(this.result);
        } else {
            this.behavior.onPredictionModelError(new ContextError(errorMessage, ErrorCode.CLOUD_SERVICE_ERROR));
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on the AsyncTask worker thread. Its return value is delivered to onPostExecute on
        // the main thread.
        return performRequest();
    }

}

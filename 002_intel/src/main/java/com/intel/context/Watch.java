/*
 * Registers a server-side watch and polls it for new items. activate POSTs the watch's fields,
 * keeps the returned id and starts a repeating AlarmTimer. Each tick GETs "/newitems" on a fresh
 * thread and sends the response to CustomHandler, which parses any items and passes them to the
 * watch's callback. deactivate stops the timer and DELETEs the watch by the stored id, so it
 * relies on a successful activate having set that id.
 */
package com.intel.context;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.common.Settings;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.item.ContextType;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;
import com.intel.context.watch.Callback;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A watch over context state changes. Once activated, it polls the server
 * every interval for new items and passes them to its callback.
 */
public final class Watch {
    private String id;
    private ContextType contextType;
    private String owner;
    private String provider;
    /**
     * Starts at -1 so that activate rejects a watch whose interval was never set; values are in
     * milliseconds.
     */
    private Integer interval = -1;
    private AlarmTimer timer;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the Watch, so
     * notifications run on that thread and the Watch must be built on a thread that has a Looper.
     */
    CustomHandler handler = new CustomHandler();
    IRestServiceFactory restServiceFactory = new RestServiceFactory();
    
    public final String getId() {
        return this.id;
    }
    
    public final ContextType getContextType() {
        return this.contextType;
    }
    
    public final void setContextType(ContextType contextType) {
        this.contextType = contextType;
    }
    
    public final String getOwner() {
        return this.owner;
    }
    
    public final void setOwner(String owner) {
        this.owner = owner;
    }
    
    public final String getProvider() {
        return this.provider;
    }
    
    public final void setProvider(String provider) {
        this.provider = provider;
    }
    
    public final int getInterval() {
        return this.interval;
    }
    
    public final void setInterval(int interval) {
        this.interval = interval;
    }
    
    /**
     * Order of steps: record the callback, validate the interval, build the authorization header,
     * POST the watch, and only on HTTP_CREATED store the id and start polling.
     */
    public final void activate(Context context, Callback callback) throws ContextException {
        this.handler.setCallback(callback);
        // The callback is recorded before this check, so it stays set even when activation fails
        // here; for example, the default -1 or 0 is rejected.
        if (this.interval != null && this.interval <= 0) {
            throw new ContextException("Invalid parameter. 'interval' is required field, stating a positive value.");
        }
        // This call sits outside the try below, so its ContextException reaches the caller
        // unwrapped.
        String authorization = getAuthorization(context);
        try {
            IRestService restService = this.restServiceFactory.create(Settings.getWatchesURL());
            restService.addHeader("authorization", authorization);
            restService.addHeader("Content-Type", "application/json");
            JSONObject jsonObjectData = new JSONObject();
            if (this.contextType != null) jsonObjectData.put("contextType", this.contextType);
            if (this.owner != null) jsonObjectData.put("owner", this.owner);
            if (this.provider != null) jsonObjectData.put("provider", this.provider);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", jsonObjectData);
            restService.setObject(jsonObject.toString());
            // The body has the shape {"data":{...}} and holds only the fields that are non-null.
            ServiceResponse response = restService.executeResponse(IRestService.POST);
            if (response.getResponseCode() != IRestService.HTTP_CREATED) {
                Utils.errorMessage(response);
            } else {
                // deactivate later uses this id to address the DELETE.
                this.id = response.getJson().getJSONObject("data").getString("id");
                // Cancelling any earlier timer means a second activate replaces the polling
                // instead of running two schedules side by side.
                if (this.timer != null) this.timer.cancel();
                this.timer = new AlarmTimer(context);
                // For example, 2500 ms gives 2 seconds, and 500 ms gives 0, which is raised to the
                // 1-second floor.
                try {
                    // The interval is given in milliseconds, the timer takes seconds
                    timer.scheduleRepeating(Math.max(1, getInterval() / 1000), new ExpiryListener() {
                        @Override
                        public void onExpired() {
                            // Each expiry starts its own thread for the blocking GET, so the timer
                            // callback returns at once.
                            new Thread() {
                                @Override
                                public void run() {
                                    IRestService restService = restServiceFactory.create(Settings.getWatchesURL() + "/newitems");
                                    try {
                                        restService.addHeader("Authorization", getAuthorization(context));
                                        ServiceResponse response = restService.executeResponse(IRestService.GET);
                                        Message msg = new Message();
                                        msg.obj = response;
                                        // Parsing and the callback run on the handler's thread,
                                        // not on this polling thread.
                                        handler.sendMessage(msg);
                                    } catch (Exception e) {
                                        // A failed poll is only logged by exception class name,
                                        // and the timer keeps firing.
                                        AwareClientUtils.logEnvironmentError(e.getClass().getSimpleName());
                                    }
                                }
                            }.start();
                        }
                    });
                } catch (TimerException e) {
                    throw new ContextException("Error setting watch timer.", e);
                }
            }
        } catch (RestException e) {
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to activate the watch.", e);
        }
    }
    
    /**
     * Stops local polling, then deletes the watch on the server.
     */
    public final void deactivate(Context context) throws ContextException {
        String authorization;
        try {
            // The timer is cancelled before the network call, so polling stops even if the DELETE
            // fails.
            if (this.timer != null) this.timer.cancel();
            this.timer = null;
            authorization = getAuthorization(context);
        } catch (Exception e) {
            throw new ContextException("Error trying to deactivate the watch.", e);
        }
        try {
            // The stored id from activate selects which watch to delete.
            IRestService restService = this.restServiceFactory.create(Settings.getWatchesURL(), this.id);
            restService.addHeader("authorization", authorization);
            ServiceResponse response = restService.executeResponse(IRestService.DELETE);
            if (response.getResponseCode() != IRestService.HTTP_NO_CONTENT) {
                Utils.errorMessage(response);
            }
        } catch (RestException e) {
            throw new ContextException(e);
        } catch (Exception e) {
            throw new ContextException("Error trying to deactivate the watch.", e);
        }
    }
    
    /**
     * "<token type> <token>" of the stored access token; throws if Auth.init has not run.
     */
    private static String getAuthorization(Context context) throws ContextException {
        IAuthInternal authInternal = AuthInternal.getInstance(context);
        Utils.checkIfUserIsAuthorized(authInternal);
        return authInternal.getAccessToken().getTokenType() + " " + authInternal.getAccessToken().getToken();
    }
    
    /**
     * Turns each polling response into items for the callback; it is static, so it holds no
     * reference to its Watch.
     */
    static class CustomHandler extends Handler {
        private com.intel.context.watch.Callback callback;
        
        public void setCallback(final com.intel.context.watch.Callback callback) {
            this.callback = callback;
        }
        
        @Override
        public void handleMessage(final Message msg) {
            try {
                ServiceResponse response = (ServiceResponse) msg.obj;
                // The callback fires only for an HTTP_OK response with at least one item, so empty
                // polls and error responses are silent.
                if (response.getResponseCode() == IRestService.HTTP_OK && response.getJson().getJSONObject("data").getJSONArray("items").length() > 0) {
                    List items = new ArrayList();
                    JSONArray itemsArray = response.getJson().getJSONObject("data").getJSONArray("items");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        // Each JSON item is serialised back to a string and rebuilt through
                        // ItemHelper.fromHistorical.
                        items.add(ItemHelper.fromHistorical(itemsArray.getJSONObject(i).toString()));
                    }
                    callback.onNotification(items);
                }
            } catch (Exception e) {
                // Parse errors and callback exceptions are swallowed here, so one bad response
                // does not stop later messages.
                AwareClientUtils.logEnvironmentError(e.getClass().getSimpleName());
            }
        }
    }
}

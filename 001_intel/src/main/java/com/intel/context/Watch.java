/*
 * Registers a watch with the remote watches service, then polls it on a timer for new items and
 * hands them to a caller-supplied callback. activate authenticates with the stored client
 * credentials, sends the contextType, owner and provider attributes, keeps the returned id and
 * starts a repeating AlarmTimer. Each expiry spawns a thread that fetches the newitems endpoint
 * and posts the response to CustomHandler, which parses it and calls the callback on the handler's
 * thread. deactivate stops the timer and asks the service to remove the watch by the stored id, so
 * it needs an earlier successful activate.
 */
package com.intel.context;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.intel.common.Settings;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpirationListener;
import com.intel.context.timer.TimerException;
import com.intel.context.watch.Callback;
import com.intel.errors.RequestUtils;
import com.intel.context.exception.ContextException;
import com.intel.exception.NotAuthenticatedException;
import com.intel.context.exception.RestException;
import com.intel.identity.AccessToken;
import com.intel.identity.Auth;
import com.intel.network.credentials.EncryptedStore;
import com.intel.network.RestClient;
import com.intel.network.RestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Watch {

	/**
	 * Built with the no-argument Handler constructor when the Watch is created, so it binds to
	 * that thread's Looper; handleMessage, and so the callback, runs there rather than on the
	 * polling threads.
	 */
	CustomHandler handler = new CustomHandler();
		
	private String watchId;
	private ContextType contextType;
	private String owner;
	private String provider;
	/**
	 * Boxed so an unset interval stays null, which activate rejects; getInterval unboxes it.
	 */
	private Integer interval;
	/**
	 * Current poll timer; activate replaces it and deactivate cancels and clears it.
	 */
	private AlarmTimer timer;

	public final String getId() {
		return watchId;
	}
	
	public final ContextType getContextType() {
		return contextType;
	}

	public final void setContextType(ContextType contextType) {
		this.contextType = contextType;
	}

	public final String getOwner() {
		return owner;
	}

	public final void setOwner(String owner) {
		this.owner = owner;
	}

	public final String getProvider() {
		return provider;
	}

	public final void setProvider(String provider) {
		this.provider = provider;
	}

	public final int getInterval() {
		return interval;
	}

	public final void setInterval(int interval) {
		this.interval = interval;
	}

	public final void activate(final Context timerContext, Callback callback)
			throws ContextException {
		// The callback is installed before validation, so even a call that then fails replaces the
		// callback used by any polling already running.
		handler.setCallback(callback);

		// Captured so the anonymous Thread inside the timer listener can reach this instance's
		// handler.
		final Watch self = this;
		// Checked before any authentication or network work; null, zero or negative values throw
		// at once.
		if (interval == null || interval <= 0) {
			throw new ContextException(
					"Invalid parameter. 'interval' is required field, stating a positive value.");
		}
		String authorization;
		try {
			EncryptedStore store = EncryptedStore.getInstance(timerContext);
			String clientId = store.getString("client_id");
			String clientSecret = store.getString("client_secret");

			Auth auth = new Auth(timerContext, clientId, clientSecret);
			authorization = auth
					.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
		} catch (NotAuthenticatedException e) {
			throw new ContextException(
					"Authentication required to activate the watch.", e);
		} catch (Exception e) {
			throw new ContextException("Error trying to activate the watch.", e);
		}

		try {
			RestClient client = new RestClient(Settings.getWatchesURL());
			client.addHeader2("authorization", authorization);
			client.addHeader2("Content-Type", "application/json");

			JSONObject attributes = new JSONObject();
			// Only non-null attributes go into the data object, so a watch with no fields set
			// sends an empty data object.
			if (contextType != null) {
				attributes.put("contextType", contextType);
			}
			if (owner != null) {
				attributes.put("owner", owner);
			}
			if (provider != null) {
				attributes.put("provider", provider);
			}
			JSONObject json = new JSONObject();
			json.put("data", attributes);
			
			Log.d("CspAndroid", "watch: "+json.toString());

			client.setBody(json.toString());
			RestResponse response = client.execute(2);
			// Only status 201 counts as success; the id under data.id becomes watchId, which
			// deactivate later relies on.
			if (response.getStatusCode() == 201) {
				JSONObject responseObject = response.getJsonBody().getJSONObject("data");
				watchId = responseObject.getString("id");

				// Cancelling the previous timer keeps a repeated activate from leaving two polls
				// running against the same handler.
				if (timer != null) {
					timer.cancel();
				}
				timer = new AlarmTimer(timerContext);
				// The interval is divided by 1000 with integer division and floored at 1: 60000
				// gives 60, 1500 gives 1, and 500 gives 0, raised to 1.
				try {
					// Poll the watch for new items once per interval
					timer.scheduleRepeating(Math.max(1, getInterval() / 1000),
							new ExpirationListener() {
								@Override
								public void onExpired() {
									// Each expiry starts a fresh thread, so authentication and the
									// network call run off the thread that delivers the expiry;
									// slow ticks can overlap.
									Thread thr = new Thread() {
										public void run() {
											Message m;
											Log.d("CspAndroid", "Checking watch");
											String authorization;
											// Authorization is fetched again on every tick; on
											// failure the error is logged and this tick is skipped
											// while the timer keeps firing.
											try {
												EncryptedStore store = EncryptedStore
														.getInstance(timerContext);
												String clientId = store
														.getString("client_id");
												String clientSecret = store
														.getString("client_secret");

												Auth auth = new Auth(timerContext,
														clientId, clientSecret);
												authorization = auth
														.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
											} catch (NotAuthenticatedException e) {
												Log.e("CspAndroid", e.getMessage());
												return;
											} catch (Exception e) {
												Log.e("CspAndroid", e.getClass()
														.getSimpleName());
												return;
											}

											RestClient client = new RestClient(
													Settings.getWatchesURL()
															+ "/newitems");
											client.addHeader2("Authorization",
													authorization);
											RestResponse response;
											try {
												response = client.execute(1);

												// The raw RestResponse travels in Message.obj;
												// handleMessage casts it back and checks the status
												// there.
												m = new Message();
												m.obj = response;
												self.handler.sendMessage(m);
											} catch (Exception e) {
												Log.e("CspAndroid", e.getClass()
														.getSimpleName());

												return;
											}
										}
									};

									thr.start();
								}
							});
				} catch (TimerException e) {
					throw new ContextException("Error setting watch timer.", e);
				}
			} else {
				// Any other status goes to RequestUtils.throwOnError; a RestException from it is
				// wrapped by the catch below.
				RequestUtils.throwOnError(response);
			}
		} catch (RestException e) {
			// RestException is caught before the general Exception so it is wrapped on its own
			// rather than with the generic activation message.
			throw new ContextException(e);
		} catch (Exception e) {
			throw new ContextException("Error trying to activate the watch.", e);
		}
	}

	public final void deactivate(Context context) throws ContextException {
		String authorization;
		try {
			// The timer is cancelled before authenticating, so polling stops even when
			// authentication or the request then fails.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			EncryptedStore store = EncryptedStore.getInstance(context);
			String clientId = store.getString("client_id");
			String clientSecret = store.getString("client_secret");

			Auth auth = new Auth(context, clientId, clientSecret);
			authorization = auth
					.getAuthorization(AccessToken.AuthenticationType.USER_AUTHENTICATION);
		} catch (NotAuthenticatedException e) {
			throw new ContextException(
					"Authentication required to deactivate the watch.", e);
		} catch (Exception e) {
			throw new ContextException("Error trying to deactivate the watch.",
					e);
		}

		try {
			// Addresses the watch by the id stored in activate; only status 204 is treated as
			// success.
			RestClient client = new RestClient(Settings.getWatchesURL(),
					watchId);
			client.addHeader2("authorization", authorization);
			RestResponse response = client.execute(4);
			if (response.getStatusCode() != 204) {
				RequestUtils.throwOnError(response);
			}
		} catch (RestException e) {
			throw new ContextException(e);
		} catch (Exception e) {
			throw new ContextException("Error trying to deactivate the watch.",
					e);
		}
	}

	/**
	 * Static nested, so it holds no reference to a Watch; it uses whichever callback activate last
	 * set.
	 */
	static class CustomHandler extends Handler {

		private Callback callback;

		public void setCallback(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				RestResponse response = (RestResponse) msg.obj;
				// Only a 200 response with a non-empty data.items array produces a notification;
				// other statuses or an empty array are dropped silently.
				if (response.getStatusCode() == 200) {
					JSONObject dataObject = response.getJsonBody()
							.getJSONObject("data");
					if (dataObject.getJSONArray("items").length() > 0) {
						List<Item> items = new ArrayList<Item>(); 
						JSONArray array = response.getJsonBody().getJSONObject("data").getJSONArray("items");
						for(int i = 0; i < array.length(); i++)
						{
							// Each element is reserialized to a string and converted with
							// ItemHelper.fromHistorical, keeping array order.
							items.add(ItemHelper.fromHistorical(array.getJSONObject(i).toString()));
						}
						callback.onNotification(items);
					}
				}
			} catch (Exception e) {
				// Any failure, from parsing, conversion or the callback itself, is logged by class
				// name only and dropped.
				Log.e("CspAndroid", e.getClass().getSimpleName());
			}
		}

	}

}

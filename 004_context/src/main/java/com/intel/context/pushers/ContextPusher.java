/*
 * Uploads locally stored context states to the cloud in batches and reports failures to the
 * connector's notification callback. run() loops while the connector reports Wi-Fi or mobile data.
 * On each pass it reads pending states from the StateDAO, turns the pushable ones into core
 * context items, sends them with setHistoricalStates, and deletes the batch on success. Every
 * StateDAO access is bracketed by open and close under a lock on the DAO. Failures are sorted into
 * token, bad-data and temporary cases, and onError delivers token errors and a missing datasource
 * on a short-lived Looper thread.
 */
package com.intel.context.pushers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.intel.common.Error;
import com.intel.context.core.CloudConnector;
import com.intel.context.error.ContextError;
import com.intel.context.error.ErrorCode;
import com.intel.context.item.Item;
import com.intel.context.state.StateDAO;
import com.intel.context.exception.ContextException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContextPusher implements Runnable {

	private static String LOG_TAG = ContextPusher.class.getName();
	private CloudConnector mCloudConnector = null;

	public ContextPusher(CloudConnector cloudConnectorInstance) {

		this.mCloudConnector = cloudConnectorInstance;
	}

	/**
	 * @return True if network requirements are matched; False otherwise
	 */
	public boolean isNetworkRequirementValid() {

		// Both checks must pass, so a connected connector that reports neither Wi-Fi nor mobile
		// data still returns false.
		if (mCloudConnector.isConnected()) {

			if (mCloudConnector.isWifiAvailable() || mCloudConnector.isMobileDataAvailable()) {
				return true;
			}
		}

		return false;
	}

	/*
	 * push and remove auto reties
	 */
  @Override
	public void run() {
		Log.v(LOG_TAG, "run: Start");
    // tries is never reset inside the loop, so a run waits at most twice in total across all
    // batches, not twice per batch, for 15 minutes (900000 ms) each time.
    final int NUMBER_OF_RETRIES = 2;
    final int RETRY_PERIOD = 15*60*1000; //15 minutes
		boolean finish = false;
		int tries = 0;
		// This is 0 on a normal pass. It is set to 1 after a bad-data failure on a multi-state
		// batch and passed to getPendingStates on the next pass, where a second bad-data failure
		// deletes the fetched batch.
		int tempError = 0;

    // Connectivity is rechecked on every pass, including after a retry wait, so losing the network
    // ends the loop with finish still false.
    while (!finish && isNetworkRequirementValid()) {
      Error triggeredError = null;

      StateDAO datasource = mCloudConnector.getDataSource();
      if(datasource == null) {
        Log.d(LOG_TAG, "Datasource is null. Possibly service is down!");
        // This reaches onError's default case, so the callback sees a generic service error before
        // run returns.
        onError(new Error(Error.Code.INTERNAL_ERROR, "datasource is null"));
        return;
      }

      List<Item> statesToBeUploadedList;
      synchronized (datasource) {
        datasource.open();
        statesToBeUploadedList = datasource.getPendingStates(tempError);
        Log.d(LOG_TAG, "There are " +
            statesToBeUploadedList.size() + " context states to be pushed");
        datasource.close();
			}

			if (statesToBeUploadedList.isEmpty()) {
				Log.d(LOG_TAG, "No states to push... exiting");
				finish = true;
			} else {
				try {

          List<com.intel.core.context.Item> items = new ArrayList<com.intel.core.context.Item>();

          for(Item state : statesToBeUploadedList) {

            // Skipped states stay in statesToBeUploadedList, so a successful pass deletes them
            // along with the uploaded ones.
            if (state.isPushToSituationRequired() && state.getStateType().toSituationType() != null) {
              com.intel.core.context.Item item =
                  new com.intel.core.context.Item(state.getStateType().toSituationType());
              item.setClientCreatedTime(state.getDateTime());
              // A malformed situation value or extension throws JSONException here, which is
              // handled as bad data rather than as a temporary error.
              item.setValue(new JSONObject(state.getSituationValue()));
              String extension = state.getSituationExtension();

              if (extension != null) {
                item.setExtension(new JSONObject(extension));
              }

              Log.d(LOG_TAG, "State: " + state.getmId() + " - "
                  + state.getStateType().toSituationType().toString());

							Log.v(LOG_TAG, "State: " + item.objectToJson().toString());

							items.add(item);
						} else {
							Log.d(LOG_TAG, "State: " + state.getmId()
									+ ", must not be pushed to Situation, skipping.");
						}

					}

					// If every state was skipped, nothing is uploaded, triggeredError stays null,
					// and the whole batch is deleted below.
					if (items.size() > 0) {
						mCloudConnector.getContextReference().setHistoricalStates(items);
					} else {
              Log.d(LOG_TAG, "There are no states to push to Situation. Skipping upload.");
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "run JSONException: " + e.getMessage());
					triggeredError = new Error(Error.Code.INVALID_PARAMETER, e.getMessage());
				} catch (ContextException e) {
					Log.e(LOG_TAG, "run ContextException: " + e.getMessage());
					triggeredError = new Error(Error.Code.NO_TOKEN, e.getMessage());
				} catch (Exception e) {
					Log.e(LOG_TAG, "run Exception: " + e.getMessage());
					triggeredError = new Error(Error.Code.INTERNAL_ERROR, e.getMessage());
				}
			}

			if(triggeredError == null) {
        if(datasource == null) {
          Log.d(LOG_TAG, "Datasource is null. Possibly service is down!");
          return;
        }

        synchronized (datasource) {
          datasource.open();
          for(Item state : statesToBeUploadedList) {
                Log.d(LOG_TAG, "Success. Deleting state with id: " + state.getmId());

              if (datasource.deleteState(state)) {
                    Log.d(LOG_TAG, "The state " + state.getmId() + " was deleted");
              }
          }

          datasource.close();
        }
        tempError = 0;
        Log.d(LOG_TAG, "Finished without errors...");
			} else if ((triggeredError.getCode() == Error.Code.NO_TOKEN)
					|| (triggeredError.getCode() == Error.Code.INVALID_METHOD_SEQUENCES)) {
				Log.d(LOG_TAG, "Non recoveral error, exit with error");
				finish = true;
				onError(new Error(triggeredError.getCode(), triggeredError.getDescription()));
			} else if (triggeredError.getCode() == Error.Code.INVALID_PARAMETER) {
				// For example, a 5-state batch fails on JSON with tempError 0, so tempError
				// becomes 1 and the loop fetches again. If that pass also fails, or the batch held
				// only one state, its states are deleted so the loop can move past them.
				if ((tempError == 1) || (statesToBeUploadedList.size() == 1)) {
          if(datasource == null) {
            Log.d(LOG_TAG, "Datasource is null. Possibly service is down!");
            return;
          }

          synchronized (datasource) {
            datasource.open();
            for(Item state : statesToBeUploadedList) {

              Log.d(LOG_TAG, "Delete state with id: " + state.getmId());

              if (datasource.deleteState(state)) {
                Log.d(LOG_TAG, "The state " + state.getmId() + " was deleted");
              }
            }

            datasource.close();
            tempError = 0;
					}

				} else {
					Log.d(LOG_TAG, "Error Invalid Parameter, try to process once at time");
					tempError = 1;
				}

			} else {
				if (tries < NUMBER_OF_RETRIES) {
					Log.d(LOG_TAG, "Temporal error, wait " + RETRY_PERIOD/60000 + " minutes and try again");
					try {
						synchronized (this) {
							// The wait is on this object, so a notify on the pusher ends it early.
							// An interrupt instead sets finish and ends the run.
							this.wait(RETRY_PERIOD);
						}
					} catch (InterruptedException e) {
						finish = true;
					}
					Log.d(LOG_TAG, "Trying again");
					tries++;

				} else {
					// Temporary errors that outlast the retries end the run without calling
					// onError.
					Log.d(LOG_TAG, "No more tries, exit with error");
					finish = true;
				}
			}
		}

		if (!finish) {
			Log.v(LOG_TAG, "run: No required connection available for Context Pusher");
		}

		Log.v(LOG_TAG, "run: End");
	}

	/**
	 * Each case starts a thread that prepares its own Looper, posts one call to the notification
	 * callback and quits the Looper in finally, so the thread exits after delivering. The cases
	 * differ only in the ErrorCode passed. A null connector or callback shows up as a
	 * NullPointerException and is only logged.
	 */
	private void onError(final Error error) {

		if (error != null) {
			switch (error.getCode()) {

			case NO_TOKEN:

				Thread t = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							public void run() {
                try {
                  mCloudConnector.getNotificationCallback()
                      .onError(new ContextError(error.getDescription(),
                          ErrorCode.TOKEN_ERROR));
                } catch (NullPointerException e) {
                  Log.e(LOG_TAG, "mCloudConnector is no longer available? Error: "
                      + error.getDescription());
                } catch (Exception e) {
                  Log.e(LOG_TAG, "Error: " + error.getDescription());
                } finally {
                  Looper.myLooper().quit();
                }
							}
						});
						Looper.loop();
					}
				});
				t.start();

				break;

			case SERVICE_UNAVAILABLE:

				Thread t1 = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							public void run() {
                try {
                  mCloudConnector.getNotificationCallback()
                      .onError(new ContextError(error.getDescription(),
                          ErrorCode.SERVICE_UNAVAILABLE_ERROR));
                } catch (NullPointerException e) {
                  Log.e(LOG_TAG, "mCloudConnector is no longer available? Error: "
                      + error.getDescription());
                } catch (Exception e) {
                  Log.e(LOG_TAG, "Error: " + error.getDescription());
                } finally {
                  Looper.myLooper().quit();
                }
							}
						});
						Looper.loop();
					}
				});
				t1.start();

				break;
			default:

				Thread t2 = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						Handler mHandler = new Handler();
						mHandler.post(new Runnable() {
							public void run() {
                try {
                  mCloudConnector.getNotificationCallback()
                      .onError(new ContextError(error.getDescription(),
                          ErrorCode.GENERIC_SERVICE_ERROR));
                } catch (NullPointerException e) {
                  Log.e(LOG_TAG, "mCloudConnector is no longer available? Error: "
                      + error.getDescription());
                } catch (Exception e) {
                  Log.e(LOG_TAG, "Error: " + error.getDescription());
                } finally {
                  Looper.myLooper().quit();
                }
							}
						});
						Looper.loop();
					}
				});
				t2.start();
				Log.e(LOG_TAG, "Error: " + error.getDescription());

				break;
			}
		}
	}

}

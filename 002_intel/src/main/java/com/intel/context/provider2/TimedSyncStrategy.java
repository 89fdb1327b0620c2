/*
 * Holds the per-type flags that CloudSync reads to route items, and pulls items of one context
 * type from Sensing when executed. A zero interval pulls immediately; otherwise an AlarmTimer is
 * armed, and when it expires, ExpiryHandler pulls once or on every repeat. A rejected pull is
 * retried through the timer up to three times, with the retry count shared across all calls on
 * this instance. Through CloudSync, an independent strategy with interval 0 is never started, so
 * it runs only as a dependent entry.
 */
package com.intel.context.provider2;

import android.content.Context;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionRejectedException;
import com.intel.context.action.ActionType;
import com.intel.context.item.ContextType;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.Timer;
import com.intel.context.timer.TimerException;

import java.util.ArrayList;
import java.util.List;

public final class TimedSyncStrategy implements SyncStrategy {
    private ContextType contextType;
    private long interval;
    private boolean repeating;
    private boolean sensingEnabled;
    private boolean situationEnabled;
    private boolean historicalEnabled;
    /**
     * Before each schedule, any earlier schedule on this timer is cancelled, so the new schedule
     * replaces it.
     */
    private Timer timer;
    private ActionManager actionDispatcher;
    private Context context;
    /**
     * Counts consecutive rejected pulls across every type this instance executes. It is reset on a
     * successful dispatch or when giving up.
     */
    private int retryCount;

    public TimedSyncStrategy(ContextType contextType, long interval, boolean repeating, boolean sensingEnabled, boolean situationEnabled, boolean historicalEnabled, ActionManager actionDispatcher, Context context) {
        this.contextType = contextType;
        this.interval = interval;
        this.repeating = repeating;
        this.sensingEnabled = sensingEnabled;
        this.situationEnabled = situationEnabled;
        this.historicalEnabled = historicalEnabled;
        this.actionDispatcher = actionDispatcher;
        this.context = context;

        this.retryCount = 0;

        this.timer = new AlarmTimer(context);
    }

    @Override
    public final ContextType getContextType() {
        return contextType;
    }

    @Override
    public final long getInterval() {
        return interval;
    }

    @Override
    public final boolean isSensingEnabled() {
        return sensingEnabled;
    }

    @Override
    public final boolean isSituationEnabled() {
        return situationEnabled;
    }

    @Override
    public final boolean isHistoricalEnabled() {
        return historicalEnabled;
    }

    @Override
    public final void execute(ContextType contextType, ActionListener callback) {
        if (contextType == null) {
            String errorMessage = "Strategy cannot be executed for a null context type";
            Log.e("Synchronization", errorMessage);
            throw new IllegalArgumentException("Context type cannot be null");
        }

        Log.d("Synchronization", "Executing strategy for " + contextType.toString());

        // The interval is handed to the timer unchanged; the log messages describe it as seconds.
        if (interval == 0) {
            pullFromSensing(contextType, callback);
        } else {
            schedule(contextType, callback);
        }
    }

    /**
     * A rejected dispatch is rescheduled through the timer and not reported to the callback. Any
     * other ActionException is passed to callback.onError.
     */
    private void pullFromSensing(final ContextType contextType, ActionListener callback) {
        List<ContextType> contextTypes = new ArrayList<ContextType>();
        contextTypes.add(contextType);

        try {
            Log.d("Synchronization", "Synchronizing " + contextType.toString() + " from Context Sensing");
            actionDispatcher.trigger(ActionType.GET_ITEM_FROM_SENSING_CSP, contextTypes, callback);
            // Reset only when trigger returns without throwing.
            retryCount = 0;
        } catch (ActionRejectedException e) {
            // The first rejection sees 0 and the third sees 2, and each of these reschedules; the
            // fourth sees 3, logs, and resets. That gives three retries after the first attempt
            // before the pull is dropped.
            if (retryCount < 3)
            {
                String warn = retryCount + " retry syncronizing for " + contextType.toString();
                Log.w("Synchronization", warn);

                retryCount++;
                // Uses the normal schedule, so a repeating strategy restarts its repeating timer,
                // and interval 0 schedules with 0.
                schedule(contextType, callback);
            } else {
                String error = "Error syncronizing " + contextType.toString() + " because of " + e.getMessage();
                Log.d("Synchronization", error);
                Log.e("Synchronization", "Error syncronizing");
                retryCount = 0;
            }
        } catch (ActionException e) {
            String error = "Error syncronizing " + contextType.toString() + " because of " + e.getMessage();
            Log.d("Synchronization", error);
            Log.e("Synchronization", "Error syncronizing");
            callback.onError(e);
        }
    }

    private void schedule(final ContextType contextType, ActionListener callback) {
        // A failed cancel is ignored so that scheduling still proceeds.
        try {
            timer.cancel();
        } catch (TimerException e) {
            // ignored
        }

        try {
            if (repeating) {
                Log.d("Synchronization", "Initializing the timer to execute the strategy repeatedly every " + interval + " seconds");
                timer.scheduleRepeating(interval, new ExpiryHandler(contextType, callback));
            } else {
                Log.d("Synchronization", "Initializing the timer to execute the strategy after " + interval + " seconds");
                timer.schedule(interval, new ExpiryHandler(contextType, callback));
            }
        } catch (TimerException e) {
            String error = "Error initializing strategy " + e.getMessage();
            Log.d("Synchronization", error);
            Log.e("Synchronization", "Error initializing strategy");
            // A RuntimeException, so CloudSync.setSyncStrategy turns it into SyncException and
            // triggerStrategies logs it.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * An inner class, so expiry calls the outer pullFromSensing, shares retryCount, and reuses the
     * callback that was passed to execute.
     */
    class ExpiryHandler implements ExpiryListener {
        private final String tag = ExpiryHandler.class.getName();
        private ContextType contextType;
        private ActionListener resultCallback;

        public ExpiryHandler(ContextType contextType, ActionListener resultCallback) {
            this.contextType = contextType;
            this.resultCallback = resultCallback;
        }

        @Override
        public void onExpired() {
            Log.d(tag, "Executing the strategy for " + contextType.toString() + " after timer expiration");
            pullFromSensing(contextType, resultCallback);
        }
    }
}

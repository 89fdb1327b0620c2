/*
 * Converts a stream of activity names into published ActivityRecognition results. In "instant"
 * mode each name is published at once as a 100 percent result. In any other mode, recordState
 * credits elapsed time to states, and an ExpiringTimer fires every interval. Each firing turns the
 * accumulated times into whole-number percentages, publishes them only when they differ from the
 * previous interval, and resets the tallies. The timer callback and recordState share the tallies,
 * the current state and the switch time under stateLock, and stop ends publishing in both modes.
 */
package com.intel.context.provider.activity.state;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.intel.context.scheduling.timer.ExpiringTimer;
import com.intel.context.scheduling.timer.TimerCallback;
import com.intel.context.scheduling.timer.TimerException;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.activity.recognition2.ActivitySettings;
import com.intel.context.exception.ContextProviderException;

/**
 * This class takes the activity results from an ActivityDetector and:
 * - if mode is instant, it immediately calls an IProviderPublisher with the current activity, or
 * - otherwise, it tallies up the percentage time the user is
 *   in different activities and passes the resulting distribution to the IProviderPublisher every interval.
 */
public final class ActivityStateTracker implements ActivityStateListener {

    /**
     * onActivity matches incoming names against these entries. Index 0, "none", is used for
     * filtered or unknown names and for an interval with no measured time.
     */
    private static final String[] STATE_NAMES = {
        "none", "walking", "biking", "running", "incar", "intrain", "random", "sedentary"
    };

    private ActivitySettings settings = null;
    private IProviderPublisher publisher = null;
    // Variables to support non-instant modes
    private ExpiringTimer timer = null;
    /**
     * Holds milliseconds while an interval runs; the timer rewrites these as percentages before
     * publishing.
     */
    private long[] timeInState = null;
    /**
     * Percentages from the previous interval, compared with the new ones so that identical results
     * are not published again. Because this starts as all zeros, the first expiry always
     * publishes: its percentages always contain a nonzero entry.
     */
    private long[] previousTimeInState = null;
    private int currentState = 0;
    /**
     * Set when the tracker is built, so the first recorded delta measures from construction.
     */
    private Long lastSwitchTime = SystemClock.elapsedRealtime();
    /** Guards timeInState, currentState, lastSwitchTime and baselineElapsed. **/
    private final Object stateLock = new Object();
    /** delta of the first recorded activity, used as the baseline for later deltas **/
    private Long baselineElapsed = null; 
    
    /**
     * Set true only at the end of the constructor and false by stop. Timer expiries and instant
     * reports publish only while it is true.
     */
    private boolean running = false;
    private int intervalSeconds;

    /**
     * Constructor.
     * 
     * @param c         The Android context
     * @param s         The settings passed to the provider
     * @param p         The publisher object passed to the provider
     * @throws ContextProviderException when the timer cannot be started.
     */
    public ActivityStateTracker(Context c, ActivitySettings s, IProviderPublisher p)
            throws ContextProviderException {
        // "fast" gives 30, "regular" gives 60, and any other mode, including "instant", gives 90.
        // The value matters only when a timer is started.
        this(c, s, p, s.getMode().equals("fast") ? 30 : s.getMode().equals("regular") ? 60 : 90);
    }
    
    private ActivityStateTracker(Context c, ActivitySettings s, IProviderPublisher p, int interval)
            throws ContextProviderException {
    
        intervalSeconds = interval;
        settings = s;
        publisher = p;
        timeInState = new long[STATE_NAMES.length];
        previousTimeInState = new long[STATE_NAMES.length];
        for (int i = 0; i < STATE_NAMES.length; i ++) {
            timeInState[i] = 0L;
            previousTimeInState[i] = 0L;
        }

        Log.i("ActivityRecognition", "Starting in mode " + s.getMode());
        if (!s.getMode().equals("instant")) {
            timer = new ExpiringTimer(c);
            try {
                timer.start(intervalSeconds, new TimerCallback() {
                    @Override
                    public void onExpired() {
                    	Log.d("ActivityRecognition", "Timer analyzing");
                        synchronized (stateLock) {
                            long currentTime = SystemClock.elapsedRealtime();
                            long delta = currentTime - lastSwitchTime;
                            // Time since the last switch or expiry is credited to the current
                            // state, so a state held across the whole interval is still counted.
                            timeInState[currentState] += delta;
                            lastSwitchTime = currentTime;
                            
							long total = 0;
							for (int i = 0; i < STATE_NAMES.length; ++i) {
								total += timeInState[i];
							}
							// When no time was measured, the result is reported as 100 percent
							// "none".
							if (total == 0) {
								// No change has been measured for an entire
								// interval
								timeInState[0] = 100;
							} else {
								// Turn absolute times into percentages
								int sum = 0;
								int maxIndex = 0;
								long max = -1;
								// Percentages are truncated, so they can sum to less than 100. The
								// shortfall goes to the state with the largest raw time, the first
								// one on ties. For example, 1000 ms in each of three states gives
								// 33, 33 and 33, and the missing 1 is added to the lowest index of
								// the three, making it 34.
								for (int i = 0; i < STATE_NAMES.length; ++i) {
									if (timeInState[i] > max) {
										max = timeInState[i];
										maxIndex = i;
									}
									timeInState[i] = (int) (100.0 * timeInState[i] / total);
									sum += timeInState[i];
								}
								int error = 100 - sum;
								if (error != 0) {
									timeInState[maxIndex] += error;
								}
							}
                            ActivityRecognition result = new ActivityRecognition();
                            boolean changed = false;
                            for (int i = 0; i < STATE_NAMES.length; i ++) {
                                if (timeInState[i] != previousTimeInState[i]) {
                                    changed = true;
                                }
                                // Only states with a nonzero share appear in the result.
                                if (timeInState[i] > 0) {
                                    result.addActivity(STATE_NAMES[i], (int) timeInState[i]);
                                }
                                previousTimeInState[i] = timeInState[i];
                                // Tallies are cleared for the next interval, while the percentages
                                // are kept for comparison.
                                timeInState[i] = 0L;
                            }
                            if (changed) {
                                if (running) {
                                    publisher.updateState(result);
                                }
                            }
                        }
                    }
                });
            } catch (TimerException e) {
                throw new ContextProviderException(e.getMessage());
            }
        }

        running = true;
    }

    private void recordState(int state) {
        if (settings.getMode().equals("instant")) {
            if (running) {
                ActivityRecognition result = new ActivityRecognition();
                result.addActivity(STATE_NAMES[state], 100);
                publisher.updateState(result);
            }
        } else {
            synchronized (stateLock) {
                long currentTime = SystemClock.elapsedRealtime();
                long delta = (currentTime - lastSwitchTime);
                // The first delta becomes the baseline. Each later report credits at most that
                // baseline to the reported state and any excess to the state that was current
                // before it. For example, with a baseline of 2000 ms, a report after 5000 ms adds
                // 3000 ms to the previous state and 2000 ms to the new one. A report after 1500 ms
                // adds all 1500 ms to the new one.
                if (baselineElapsed==null){
                	baselineElapsed = delta;
                }
                long deltaToConsider = delta - baselineElapsed;
                if (deltaToConsider > 0) {
                	// the time beyond the baseline goes to the previous state
                	timeInState[currentState] += deltaToConsider;
                	delta = baselineElapsed;
                }
                timeInState[state] += delta;
                currentState = state;
                lastSwitchTime = currentTime;
            }
        }
    }

    @Override
	public void onActivity(String state) {
        // A name listed in the activity filter is recorded as "none". With a null or empty filter,
        // every name is looked up. The search starts at index 1, so unknown names, and "none"
        // itself, also end as state 0.
        if (settings.getActivityFilter() == null
                || settings.getActivityFilter().isEmpty() 
                || !settings.getActivityFilter().contains(state)) {
            for (int i = 1; i < STATE_NAMES.length; i++) {
                if (state.equals(STATE_NAMES[i])) {
                    recordState(i);
                    return;
                }
            }
        }
        recordState(0);
    }

    @Override
	public void stop() {
        // Cleared before the timer is stopped, so later expiries and instant reports no longer
        // publish. A failure while stopping the timer is only logged, and the timer field then
        // keeps its value.
        running = false;
        try {
            if (timer != null) {
                timer.stop();
                timer = null;
            }
        } catch (TimerException e) {
            Log.e("ActivityRecognition", "Stopping timer:", e);
        }
    }

    @Override
	protected void finalize() throws Throwable {
        super.finalize();
        stop();
    }
}

/*
 * Holds up to three sub-loopers, a native engine and a mode that decides which sub-loopers
 * stopNode stops. startNode parses the option into GestureOption and resets configured and mode,
 * then throws for every option, so DataLooper.start reports the sensor as unavailable. stopNode
 * acts only for modes 4 and 1.
 */
package com.intel.aware.csp.datalooper.v2;

import android.util.Log;

import com.intel.aware.csp.datalooper.DTWGestureJni;

public final class DtwGestureDataLooper extends DataLooper
{
	/**
	 * data looper states
	 */
	private boolean ready = false;
	private boolean running = false;
	public static class GestureOption
	{
	}

	/**
	 * Data loopers
	 */
	private DataLooper primaryLooper;
	private DataLooper secondaryLooper;
	private DataLooper tertiaryLooper;

	/**
	 * Current looper mode
	 */
	private int mode;

	private final Object lock = new Object();
	private boolean paused = false;
	private boolean configured = false;

	private static String templateFiles[] = {
			"dtwgs_template0.txt",
			"dtwgs_template1.txt",
	};

	/**
	 * Native dtw and utility interface
	 */
	private DTWGestureJni dtwEngine = new DTWGestureJni();

	@Override
	protected final void startNode(DataPoller poller, String option) throws Exception
	{
		configured = false;

		// A null or empty option makes fromJson return null, which is reported as its own failure
		// before the mode check.
		GestureOption gesture = getGson().fromJson(option, GestureOption.class);
		if (gesture == null) {
			throw new Exception("option fromJson failed");
		}

		mode = 0;
		// no operation mode is supported
		Log.e("DTWGestureDataLooper", "Unsupported operation mode");
		throw new Exception("Unsupported operation mode");
	}

	@Override
	protected final void stopNode(DataPoller poller) throws Exception
	{
		if (mode == 4) {
			primaryLooper.stop();
		} else if (mode == 1) {
			primaryLooper.stop();
			tertiaryLooper.stop();
			secondaryLooper.stop();
		}
	}
}

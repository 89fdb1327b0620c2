package com.intel.context.provider.device.applications;

import android.content.Context;
import android.os.Bundle;

import com.intel.context.error.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.device.applications.stateHarvester.CurrentAppsCollector;

/**
 * The CurrentAppsProvider captures information about those tasks which are currently running in a
 * particular time and automatically publish this information to subscribers.
 */
public class CurrentAppsProvider implements IStateProvider {

	private IProviderPublisher mPublisher = null;
	private CurrentAppsCollector mCurrentAppsCollector = null;
	private Thread mThread;
  
	@Override
	public void start(Context context, IProviderPublisher publisher, Bundle settings) throws ContextProviderException {

		this.mPublisher = publisher;
		int monitorInterval = 0;
		int maxTasksQuantity = 0;
		// getInt returns 0 for a missing key, so absent settings and null settings both pass 0 for
		// the interval and the task limit.
		if (settings != null) {
			//Set the settings specified by the user
			monitorInterval = settings.getInt("MONITOR_INTERVAL");
			maxTasksQuantity = settings.getInt("MAX_TASKS_QUANTITY");
		}
		
		try {
			//The task is performed in a new thread so that the provider process is not blocked
			mCurrentAppsCollector = new CurrentAppsCollector(context, mPublisher, monitorInterval, maxTasksQuantity);
			mThread = new Thread(mCurrentAppsCollector);
			mThread.start(); 
			
		} catch (Exception e) {
			throw new ContextProviderException("Error enabling provider, check required permissions." + e.getMessage());
		}
	}

	@Override
	public void stop() {
		
		// Requires a prior start. Nulling mThread does not wait for the thread; ending it is left
		// to the collector's stop.
		mCurrentAppsCollector.stop();
		mThread = null;	
	}
}

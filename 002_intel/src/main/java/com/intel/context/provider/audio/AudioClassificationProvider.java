/*
 * Drives audio classification through a CSDK data looper, switching it on and off so that each
 * capture ends once a result has been handled. start parses a JSON mode from the option bundle,
 * builds the item creator and the looper, starts and stops the looper once, and then launches
 * ClassificationThread. In modes 0 and 1 that thread loops: it starts the looper, blocks in
 * awaitSignal until the item factory signals that a result was handled, stops the looper, and
 * repeats while running is set. In mode 2 it instead captures once per alarm, about a minute
 * apart, from a receiver that runs on its own HandlerThread. stop clears running, wakes any waiter
 * and tears down the alarm, the receiver and the thread.
 */
package com.intel.context.provider.audio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.item.IItemFactory;
import com.intel.context.item.Item;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.itemcreator.ItemCreatorFactory;
import com.intel.context.looper.ContextLooperCallback;
import com.intel.context.option.audio.AudioOptionBuilder;
import com.intel.context.option.audio.Mode;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.ProcessingUnitChecker;

import java.util.Calendar;

import org.json.JSONObject;

public final class AudioClassificationProvider implements IStateProvider {

    /**
     * Mode value that drops repeated results. The thread also handles mode 0 (on-demand) and mode
     * 2 (alarm-driven).
     */
    private static final int FLAG_SEQUENTIAL = 1;

	/**
	 * Stays -1 until start reads the mode from the options. Any value other than 0, 1 or 2 makes
	 * ClassificationThread return without capturing.
	 */
	private int mode = -1;
	private CSDKDataLooperFactory dataLooperFactory;
	IDataLooper dataLooper;
	ContextLooperCallback contextSource;
	private IItemCreator itemCreator;
	String options = "";
	Context context;
	private String lock = "updatelock";
	private boolean notified = false;
	private boolean running = false;
	private boolean useFastMode;

	PendingIntent alarmIntent = null;
	private BroadcastReceiver alarmReceiver = null;
	private HandlerThread alarmThread = null;
	
	/**
	 * Holds the previous result string and is compared only in sequential mode.
	 */
	private String lastData = "";
	
	/**
	 * Receives each raw result routed in from the looper callback. Every path ends with signal(),
	 * which releases the waiting capture so that the looper gets stopped.
	 */
	private IItemFactory itemFactory = new IItemFactory() {

		@Override
		public Item create(String data) {
			// Sequential mode: Stop on change
			if ((mode == FLAG_SEQUENTIAL)) {
				// The result matches the last one, so the capture ends without producing an item.
				if (lastData.equals(data)) {
					signal();
					return null;
				}
				lastData = data;
			}
			
			// Create
			Item item = itemCreator.create(data);
			signal();
			return item;
		}
	};
	
	/**
	 * Instantiates a new audio classification provider. 
	 *
	 * @param looperFactory the looper factory
	 * @param callback the data callback
	 * @throws ContextProviderException the context provider exception
	 */
	public AudioClassificationProvider(CSDKDataLooperFactory looperFactory, ContextLooperCallback callback) throws ContextProviderException {
		// Registering the item factory in the constructor routes results through it before start
		// runs.
		this.dataLooperFactory = looperFactory;
		this.contextSource = callback;
		this.contextSource.setItemFactory(itemFactory);
	}
	
	@Override
	public void start(Context context, IProviderPublisher publisher, Bundle options)
			throws ContextProviderException {
		
		// Defaults
        if (context == null) {
            throw new ContextProviderException("Context cannot be null");
        }
        if (options == null) {
            // When no options are given, the provider runs with the builder's FAST mode bundle.
            options = new AudioOptionBuilder().setMode(Mode.FAST).toBundle();
        }
		this.context = context;

		// Get options
		try {
			// A missing "option" string, malformed JSON or a missing "mode" key all fall into the
			// catch below and are reported as invalid options.
			this.options = options.getString("option");
			JSONObject opt = new JSONObject(this.options);
			this.mode = opt.getInt("mode");
		} catch (Exception e) {
		    e.printStackTrace();
			throw new ContextProviderException("Failed to create audio classification provider. Invalid options");
		}
		
		// Enable and create looper
		this.running = true;
		// One fast flag selects both the item creator and the looper variant, so the two stay
		// matched.
		this.useFastMode = ProcessingUnitChecker.isSupportedByOption(options);
		this.itemCreator = ItemCreatorFactory.getItemCreator(ContextType.AUDIO, useFastMode);
		this.dataLooper = this.dataLooperFactory.create("AudioClassification", useFastMode);
		this.dataLooper.setTag(publisher);
		
		try {
			// Activate and deactivate once to register
			this.dataLooper.start(this.context, this.contextSource, this.options);
			this.dataLooper.stop();
        } catch (Exception e) {
            throw new ContextProviderException("Failed to create audio classification provider." + e.getMessage());
        }

		// Start auto deactivation thread
		(new ClassificationThread()).start();
	}
	
	/* (non-Javadoc)
	 * @see com.intel.context.provider.IStateProvider#stop()
	 */
	@Override
	public void stop() {
	    // running is cleared before signal, so a woken capture loop finds it false and exits after
	    // stopping the looper.
	    this.running = false;
	    signal();
	    
	    // Cancel schedule
        if (this.alarmIntent != null) {
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(this.alarmIntent);
            this.alarmIntent = null;
        }
        if (this.alarmReceiver != null) {
            context.unregisterReceiver(this.alarmReceiver);
            this.alarmReceiver = null;
        }
        if (this.alarmThread != null) {
            this.alarmThread.quit();
            this.alarmThread = null;
        }
	}
	
	/**
     * The Class ClassificationThread.
     */
    final class ClassificationThread extends Thread {

	    
		@Override
		public void run() {
			switch (mode) {
			// On-demand
			case 0:
			// Sequential
            case FLAG_SEQUENTIAL:
                // Each pass is one capture: the looper runs until one result is handled and then
                // stops. A start failure ends the thread, and no further captures follow.
                while (running) {
                    try {
                        dataLooper.start(context, contextSource, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    awaitSignal();
                    try {
                        dataLooper.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				break;
			// RandomCaptureAlarm
			case 2:
				// Create timer
				Calendar cal = Calendar.getInstance();
				// The first alarm fires one minute after the thread reaches this case.
				cal.add(Calendar.MINUTE, 1);
				final AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				String action = "";
				Intent intent = new Intent(action);
				alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
				
				// Define callback
				BroadcastReceiver randomBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Enable data
            try {
                // This runs on the alarm HandlerThread, so the blocking wait below holds that
                // thread and not the main one.
                dataLooper.start(AudioClassificationProvider.this.context, contextSource, options);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
						
						// Wait
						awaitSignal();
						
						// Algorithm ended: Disable data
						try {
							dataLooper.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Restart
						PendingIntent pendingAlarm = alarmIntent;
						if (!running || pendingAlarm == null) {
							return;
						}
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.MINUTE, 1);
						// Rearms one minute after the capture finishes, so captures are a minute
						// plus the capture time apart.
						am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingAlarm);
					}
				};

				// Register callback
				IntentFilter filter = new IntentFilter();
				filter.addAction(action);
				HandlerThread receiverThread = new HandlerThread("AudioClassificationAlarm");
				receiverThread.start();
				// Kept so that stop() can quit the thread.
				alarmThread = receiverThread;
				// Passing a Handler on the HandlerThread's looper makes onReceive run on that
				// thread.
				context.registerReceiver(randomBroadcastReceiver, filter, null, new Handler(receiverThread.getLooper()));
				alarmReceiver = randomBroadcastReceiver;
				
				// Start
	            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
				break;
			}
		}
	
	}
	
	/**
     * Await signal.
     */
    public void awaitSignal() {
		synchronized (lock) {
			// notified stays set until a wait consumes it, so a signal sent before the call ends
			// the next wait. Interrupts are logged and the wait continues.
			while (!notified) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			notified = false;
		}
	}

	/**
     * Signal.
     */
    public void signal() {
		synchronized (lock) {
			notified = true;
			lock.notifyAll();
		}
	}
	
}

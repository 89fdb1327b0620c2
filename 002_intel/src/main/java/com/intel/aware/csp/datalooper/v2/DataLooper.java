/*
 * Creates and runs context loopers. init registers a creator for each supported context name,
 * loads the native library and binds an app-side service; createLooper then builds a fresh looper
 * by name. A looper's start records the caller's context, callback and option, then calls the
 * subclass's startNode. startNode uses createNode to pick a node backend by mode and hands the
 * node to the shared poller, and stop calls stopNode. The static service fields and default mode
 * are shared by every looper.
 */
package com.intel.aware.csp.datalooper.v2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.intel.aware.awareservice.AwareService2;
import com.intel.aware.awareservice.AwareService2.AwareService2Stub;
import com.intel.aware.awareservice.client.AwareServiceLocator;
import com.intel.aware.csp.datalooper.IDataLooper;

import java.util.HashMap;
import java.util.Map;

public abstract class DataLooper implements IDataLooper
{
	interface ICreater
	{
		DataLooper create();
	}
	
	static class CommonCreater implements ICreater
	{
		private String mName;
		private int mId;

		public CommonCreater(String name)
		{
			mName = name;
			mId = -1;
		}

		public CommonCreater(String name, int id)
		{
			mName = name;
			mId = id;
		}

		@Override
		public DataLooper create()
		{
			// Every common context becomes a NodeDataLooper whose contextName and node id come
			// from this creator.
			return new NodeDataLooper(mName, mId);
		}
	}
	
	/**
	 * Filled only by init, so createLooper returns null for every name until init has succeeded.
	 */
	private static final Map<String, ICreater> creators;

	static
	{
		creators = new HashMap<String, ICreater>();
	}

	private static boolean initialized = false;
	// node mode: 0 tries the services and then native, 1 services only, 2 native only
	private static int defaultMode = 0;

	private static AwareService2 awareService;
	private static AwareService2 appService;
	private static final ServiceConnection appServiceConnection;

	static
	{
		// Keeps appService in step with the bound app service. On disconnect appService is
		// cleared, so later node creation moves on to the other backends, and the poller is asked
		// to prune its nodes.
		appServiceConnection = new ServiceConnection()
		{
			public final void onServiceConnected(ComponentName name, IBinder service)
			{
				appService = AwareService2Stub.asInterface(service);
				Log.i("DataLooper", "AwareAppService2 connected");
			}

			public final void onServiceDisconnected(ComponentName name)
			{
				appService = null;
				Log.w("DataLooper", "AwareAppService2 disconnected");
				DataPoller.getInstance().pruneNodes();
			}
		};
	}

	/**
	 * Prefers the app-bound service over the one from NodeFactory, and returns null if neither is
	 * present.
	 */
	public static com.intel.aware.awareservice.AwareService2 getAwareService() {
		if (appService != null)
			return appService;
		else if (awareService != null)
			return awareService;

		return null;
	}

	public static synchronized boolean init(Context context, int flags, int defaultMode) {
		// Applied before the initialized check, so a repeat call still changes the default mode
		// used by later createNode calls.
		DataLooper.defaultMode = defaultMode;
		if (initialized) {
			Log.i("DataLooper", "already inited");
			return true;
		}
		// On a library load failure initialized stays false, so a later call retries from here.
		if (!NativeLoader.init(context, 0)) {
			Log.e("DataLooper", "lib loading failed");
			return false;
		}
		awareService = NodeFactory.getInstance().getAwareService();
		Intent service = new Intent("com.intel.aware.awareappservice.AwareAppService");
		service.setPackage("com.intel.aware.awareappservice");
		try {
			// A failed or throwing bind is only logged and init still succeeds. createNode skips
			// the app service branch until a connection sets appService.
			if (!context.bindService(service, appServiceConnection, Context.BIND_AUTO_CREATE)) {
				Log.w("DataLooper", "app service binding failed");
			}
		} catch (Exception e) {
			Log.e("DataLooper", "app service binding failed: " + e.getMessage());
		}
		creators.put("Activity", new CommonCreater("PHYAC", 14));
		creators.put("AudioClassification", new CommonCreater("LPE_P", 7));
		creators.put("DevicePosition", new CommonCreater("DVPOS", 31));
		creators.put("DirectionalShaking", new CommonCreater("DSHAK", 45));
		creators.put("EarTouch", new CommonCreater("GSETH", 42));
		creators.put("EarTouchAccel", new CommonCreater("GETHA", 50));
		creators.put("Flick", new CommonCreater("GSFLK", 16));
		creators.put("Glyph", new CommonCreater("GSPX", 41));
		creators.put("InstantActivity", new CommonCreater("ISACT", 44));
		creators.put("Lift", new CommonCreater("LIFT", 39));
		creators.put("PanZoom", new CommonCreater("PZOOM", 29));
		creators.put("PanZoomTilt", new ICreater()
		{
			@Override
			public DataLooper create()
			{
				return new GyroDataLooper();
			}
		});
		creators.put("PedestrianDeadReckoning", new CommonCreater("PDR", 43));
		creators.put("PickUp", new CommonCreater("PKUP", 48));
		creators.put("Shaking", new CommonCreater("SHAKI", 26));
		creators.put("Snap", new CommonCreater("GSNAP", 47));
		creators.put("StepCounter", new CommonCreater("SCOUN", 32));
		creators.put("StepDetector", new CommonCreater("SDET", 33));
		creators.put("Tapping", new CommonCreater("STAP", 28));
		creators.put("TerminalContext", new CommonCreater("TERMC", 6));
		creators.put("Tilt", new CommonCreater("TILT", 49));
		creators.put("UserDefinedGesture", new ICreater()
		{
			@Override
			public DataLooper create()
			{
				return new DtwGestureDataLooper();
			}
		});

		creators.put("SignificantMotion", new CommonCreater("SIGMT", 0));
		creators.put("Altitude", new CommonCreater("ALTTD", 0));
		creators.put("HeatIndex", new CommonCreater("HEAT", 0));
		creators.put("EnergyExpenditure", new CommonCreater("EE", 0));

		initialized = true;
		return true;
	}

	public static DataLooper createLooper(String name)
	{
		if (name == null || !creators.containsKey(name)) {
			return null;
		}
		return creators.get(name).create();
	}

	private final Gson gson = new Gson();
	private final Binder binder = new Binder();
	private Context context;
	private IDataLooper.Callback callback;
	private DataPoller poller;

	private boolean started = false;
	private Object tag;

	protected final Gson getGson()
	{
		return this.gson;
	}

	protected final Context getContext()
	{
		return this.context;
	}

	protected final IDataLooper.Callback getCallback()
	{
		return this.callback;
	}

	protected final DataLooper getSelf()
	{
		return this;
	}

	private String option;
	private Integer modeOverride = null;

	protected abstract void startNode(DataPoller poller, String option) throws Exception;

	protected abstract void stopNode(DataPoller poller) throws Exception;

	/**
	 * For modes 0 and 1, tries the backends in order: the app service, then NodeFactory's service,
	 * then the older service found through the locator. It keeps the first backend that exists,
	 * and only if isAvailable agrees. Mode 0 then falls back to a native node, mode 2 goes
	 * straight there, and mode 1 has no fallback. For example, in mode 1 with only the locator
	 * service present and the context unavailable there, the result is null, which the caller
	 * turns into a start failure.
	 */
	private static DataNode createNode(String name, int id, DataNode.NodeCallback cb, int mode) {
		DataNode node = null;
		if (mode == 0 || mode == 1) {
			com.intel.aware.awareservice.AwareService2 service =
					NodeFactory.getInstance().getAwareService();

			if (appService != null) {
				Log.i("DataLooper", String.format("create DataNodeAwareService2(app) for %s", name));
				node = NodeFactory.getInstance().createAwareServiceNode(name, id, cb, appService);

			} else if (service != null) {
				Log.i("DataLooper", String.format("create DataNodeAwareService2 for %s", name));
				node = NodeFactory.getInstance().createAwareServiceNode(name, id, cb, service);

			} else if (AwareServiceLocator.getAwareService() != null) {
				Log.i("DataLooper", String.format("create DataNodeAwareService for %s", name));
				node = new AwareServiceDataNode(name, id, cb);
			} else {
				Log.i("DataLooper", "none of AwareServices are available");
			}

			if (node != null && !node.isAvailable()) {
				Log.i("DataLooper", String.format("node unavailable %s", name));
				node = null;
			}
		}

		if (node == null && (mode == 0 || mode == 2)) {
			Log.i("DataLooper", String.format("create DataNodeAwareNative for %s", name));
			node = NodeFactory.getInstance().createNode(name, id, cb);
			if (!node.isAvailable()) {
				Log.i("DataLooper", String.format("AwareNative node unavailable %s", name));
				node = null;
			}
		}
		return node;
	}

	protected final DataNode createNode(String name, int id, DataNode.NodeCallback cb)
	{
		// procUnitMode from the start option wins over modeOverride, which wins over the shared
		// defaultMode.
		if (procUnitMode != null) {
			return createNode(name, id, cb, procUnitMode);
		}

		if (modeOverride != null) {
			return createNode(name, id, cb, modeOverride);
		}

		return createNode(name, id, cb, defaultMode);
	}

	static class ProcUnitOption
	{
		public String procUnit;

		private ProcUnitOption() {}
	}

	private Integer procUnitMode = null;
	/**
	 * Only {"procUnit":"host"} selects a mode, 2 (native only). A missing or other procUnit,
	 * malformed JSON or a null option gives null, and createNode then uses the other modes. With a
	 * null option, fromJson returns null and the dereference throws, which is caught here.
	 */
	private Integer parseProcUnit(String option)
	{
		try {
			ProcUnitOption pu = gson.fromJson(option, ProcUnitOption.class);
			if (pu.procUnit == null) return null;
			if (pu.procUnit.equals("host")) {
				return 2;
			}

			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public Object getTag()
	{
		return this.tag;
	}
	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * Repeated starts are ignored. A failed start clears started, so a later start tries again.
	 */
	public synchronized void start(Context context, IDataLooper.Callback callback, String option) throws Exception
	{
		if (started) {
			return;
		}
		// started is set before startNode so that a failure can reset it. Context, callback and
		// option are stored first because node callbacks read the callback and createNode reads
		// procUnitMode during startNode.
		started = true;
		this.context = context;
		this.callback = callback;
		this.option = option;
		this.procUnitMode = parseProcUnit(this.option);
		try {
			poller = DataPoller.getInstance();
			startNode(poller, this.option);
		} catch (Exception e) {
			started = false;
			// Every startNode failure is rethrown under this one message, with the original as its
			// cause.
			throw new Exception("Sensor not available", e);
		}
	}

	public synchronized void stop()
	{
		if (!started) {
			return;
		}
		started = false;
		// Cleared so the next start parses its own option. Exceptions from stopNode are only
		// printed, and the looper counts as stopped either way.
		this.procUnitMode = null;
		try {
			stopNode(poller);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

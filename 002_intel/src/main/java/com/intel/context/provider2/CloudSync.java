/*
 * Coordinates syncing of context items between a local item store and remote Sensing and Situation
 * services, and exists as a single instance that createInstance must build before getInstance
 * returns it. Each context type can have its own strategy, which decides whether new items are
 * stored locally as historical, kept in a pending buffer for Sensing, or only logged. A strategy
 * that depends on another type is filed under that type and runs when items of it arrive. Pushes
 * happen only when a network is up, the auth service reports authorization, and the connectivity
 * strategy matches the live network; a connectivity broadcast re-runs onNewItems with an empty
 * list to flush. Shared maps are guarded by synchronizing on the map objects themselves.
 */
package com.intel.context.provider2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionManager;
import com.intel.context.action.ActionType;
import com.intel.context.action.handler.ActivityLedgerExecutor;
import com.intel.context.action.handler.HistoricalRequest;
import com.intel.context.action.handler.HistoricalStatesExecutor;
import com.intel.context.action.handler.SensingItemExecutor;
import com.intel.context.action.handler.SensingTypeExecutor;
import com.intel.context.auth.IAuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.provider.cloud.storage.ItemFilter;
import com.intel.context.provider.storage.ItemQuery;
import com.intel.context.provider.storage.ItemStorage;
import com.intel.context.synchronization.ContextHistoricalPushCallback;
import com.intel.context.synchronization.ContextSensingPushCallback;
import com.intel.context.synchronization.HistoricalPushCallback;
import com.intel.context.synchronization.PageHolder;
import com.intel.context.synchronization.StateUpdateListener;
import com.intel.context.synchronization.SyncTrigger;
import com.intel.context.statemanager.ListenerRegistry;
import com.intel.context.statemanager.itemhelpers.ItemHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudSync extends BroadcastReceiver implements CloudSyncApi, CloudSyncListener {
	/**
	 * Set once by createInstance and never cleared here.
	 */
	private static CloudSync instance = null;
	/**
	 * Guards both reads and creation of instance, so a reader sees a fully built object or null.
	 */
	private static Object instanceLock = new Object();

	/**
	 * Returns null until createInstance has completed.
	 */
	public static CloudSync getInstance(){
		synchronized(instanceLock){
			return instance;
		}
	}

	/**
	 * A second call throws IllegalStateException. Because construction happens under the lock, the
	 * constructor's side effects run once: executor registration, listener registration and
	 * receiver registration.
	 */
	public static CloudSync createInstance(ActionManager actionDispatcher,
			ItemStorage localStore, ListenerRegistry stateManager, ContextServiceFacade coreService,
			Context context, IAuthInternal authService){
		synchronized(instanceLock) {
			if(instance != null) {
				throw new IllegalStateException("CloudSync already instantiated");
			}
			instance = new CloudSync(actionDispatcher, localStore,
					stateManager, coreService, context, authService);
			return instance;
		}
	}

    private Context context;
    /**
     * Written from onReceive and read by the availability checks without a lock; volatile makes
     * each write visible to other threads.
     */
    private volatile boolean mobileConnected = false;
    private volatile boolean wifiConnected = false;
    /**
     * Starts DISABLED, which isConnectionStrategySatisfied maps to false. Nothing is pushed
     * automatically until setConnectivityStrategy picks WIFI, MOBILE or ALL.
     */
    private ConnectivityStrategy connectivityStrategy;
    /**
     * Keyed by context type, so it holds at most one waiting item per type.
     */
    private Map<String, Item> pendingItems;
    private Map<String, SyncStrategy> syncStrategies;
    /**
     * Key is the identifier of the type a strategy depends on; the value lists the strategies to
     * run when items of that type arrive.
     */
    private Map<String, List<StrategyEntry>> strategyListsByType;

    private ItemStorage localStore;
    private ListenerRegistry stateManager;
    private ActionManager actionDispatcher;
    private ContextServiceFacade coreService;
    private IAuthInternal authService;

    private CloudSync(ActionManager actionDispatcher,
    				 ItemStorage localStore, ListenerRegistry stateManager,
    				 ContextServiceFacade coreService, Context context, IAuthInternal authService) {
    	this.authService = authService;
    	this.actionDispatcher = actionDispatcher;
    	this.localStore = localStore;
    	this.stateManager = stateManager;
    	this.coreService = coreService;
    	this.context = context;

        // All state must exist before updateNetworkState runs at the end of the constructor,
        // because that call can reach onNewItems.
        connectivityStrategy = ConnectivityStrategy.DISABLED;
        pendingItems = new HashMap<String, Item>();
        syncStrategies = new HashMap<String, SyncStrategy>();
        strategyListsByType = new HashMap<String, List<StrategyEntry>>();

        // The push and query methods dispatch these four action types. They treat an
        // ActionException from trigger as no executor being associated.
        actionDispatcher.register(ActionType.SET_ITEM_TO_SENSING_CSP, new SensingItemExecutor(coreService, context, authService));
        actionDispatcher.register(ActionType.SET_ITEM_TO_HISTORICAL_CSP, new ActivityLedgerExecutor(coreService, context, authService));
        actionDispatcher.register(ActionType.GET_ITEM_FROM_SENSING_CSP, new SensingTypeExecutor(coreService, context, authService));
        actionDispatcher.register(ActionType.GET_ITEM_FROM_HISTORICAL_CSP, new HistoricalStatesExecutor(coreService, context, authService));
        // Lets the state manager reach this object's CloudSyncListener methods.
        this.stateManager.addSyncListener(new SyncTrigger(this));

        ConnectivityManager cm =
            (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeds the flags from the current network so pushes need not wait for the first
        // broadcast. With the strategy still DISABLED, this call pushes nothing.
        updateNetworkState(cm.getActiveNetworkInfo());
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * super.finalize still runs if unregistering throws.
     */
    @Override
    protected final void finalize() throws Throwable {
    	try {
    		context.unregisterReceiver(this);
    	} finally {
    		super.finalize();
    	}
    }

    /**
     * The strategy is stored first, then any older dependent entry for this type is removed. The
     * strategy is then either filed under the type it depends on or, if independent with a nonzero
     * interval, executed at once. Example: a strategy for A whose getContextType returns B is
     * stored under A and listed under B, so a later batch containing a B item runs it.
     */
    @Override
    public final void setSyncStrategy(ContextType contextType, SyncStrategy syncStrategy) throws SyncException {
        if (contextType == null || syncStrategy == null) {
        	String errorMessage="Setting new sync strategy with null Context Type and/or null Strategy";
            Log.e("Synchronization", errorMessage);
        	throw new IllegalArgumentException("Arguments cannot be null");
        }

        // Null means the strategy is independent.
        ContextType strategyContextType = syncStrategy.getContextType();
        synchronized (syncStrategies) {
            syncStrategies.put(contextType.getIdentifier(), syncStrategy);
        }

        Log.d("Synchronization", "Setting new sync strategy for " + contextType.toString());

        // Drop any earlier dependent entry for this context type from every list.
        synchronized (strategyListsByType) {
        	// All lists are scanned, not just the new dependency's, because the previous strategy
        	// for this type may have depended on a different type.
        	for (List<StrategyEntry> list : strategyListsByType.values()) {
        		Iterator<StrategyEntry> it = list.iterator();
        		while (it.hasNext()) {
        			if (it.next().getContextType().getIdentifier().equals(contextType.getIdentifier())) {
        				it.remove();
        			}
        		}
        	}
        }

        //check if strategy execution depends on another context type
        if (strategyContextType != null) {
        	synchronized (strategyListsByType) {
	        	StrategyEntry entry = new StrategyEntry(contextType, syncStrategy);
	        	if (strategyListsByType.containsKey(strategyContextType.getIdentifier()))
	        	{
	        		//remove/add the entry to move it to the end of the list
	        		strategyListsByType.get(strategyContextType.getIdentifier()).remove(entry);
	        		strategyListsByType.get(strategyContextType.getIdentifier()).add(entry);
	        	}
	        	else {
	        		List<StrategyEntry> newList = new ArrayList<StrategyEntry>();
	        		newList.add(entry);
	        		strategyListsByType.put(strategyContextType.getIdentifier(), newList);
	        	}
        	}
        } else {
        	// An independent strategy with interval 0 is stored but not started here.
        	long interval = syncStrategy.getInterval();
        	if (interval != 0) {
	            Log.d("Synchronization", "Executing strategy for " + contextType.toString());

	            try {
	                syncStrategy.execute(contextType, new StateUpdateListener(actionDispatcher));
	            } catch (RuntimeException e) {
	            	String errMessage = "Strategy could not be executed";
	                Log.d("Synchronization", errMessage + " because of " + e.getMessage());
	                Log.e("Synchronization", errMessage);
	                // The strategy stays registered even though execution failed.
	                throw new SyncException(e.getMessage());
	            }
        	}
        }
    }

    @Override
    public final void setConnectivityStrategy(ConnectivityStrategy connectivityStrategy) throws SyncException {
        Log.d("Synchronization", "Setting connectivity strategy to " + connectivityStrategy.toString());
        this.connectivityStrategy = connectivityStrategy;
    }

    @Override
    public final void storeItems(List<Item> items) throws SyncException {
        if (items == null)
        {
            throw new IllegalArgumentException("Items can not be null");
        }

        if (items.size() == 0)
        {
            throw new IllegalArgumentException("There are no items to set");
        }

        // The check runs before the insert, so a rejected batch stores nothing.
        synchronized (syncStrategies) {
        for (Item item:items) {
            if (syncStrategies.containsKey(item.getContextType())) {
                if (!syncStrategies.get(item.getContextType()).isHistoricalEnabled()) {
                    throw new IllegalArgumentException("The following item does not support historical feature: " + item.getContextType());
                }
            }
        }
        }

        //store in the local database
        synchronized(localStore){
        	localStore.insertItems(items, false);
        }

        //try to push the historical items to the Sensing and Situation services
        if (isSensingAvailable() && isConnectionStrategySatisfied())
        {
            // Each push takes at most 10 unpushed items from the local store, so a larger batch
            // drains over later calls.
            pushHistoricalToSensing();
            pushHistoricalToSituation();
        }
    }

    @Override
    public final Page getHistoricalItems(HistoricalRequest optionBundle)
            throws SyncException {

        Page page = new Page();

        if (optionBundle == null) {
            throw new IllegalArgumentException(
                    "optionBundle can't be null.");
        }

        // check if be sent to Context Sensing or get from local database
        Log.d("Synchronization", "Get items with filter: " + optionBundle.toString());

        // if no connection or authorization, get from local database
        if (!isSensingAvailable()) {

            try {
                // A null query option yields a null query, which is passed on to the store
                // unchanged.
                ItemQuery query = toItemQuery(optionBundle.getQueryOption());
                List<Item> items;
                //get from local database
                items = localStore.getItems(query);

                page = toPage(items);
            } catch (IllegalArgumentException e) {
                throw new SyncException(e.getMessage());
            }

        } else {
            try {

                PageHolder callback = new PageHolder();
                // The page is read right after trigger returns, so this relies on the executor
                // filling the holder before returning.
                actionDispatcher.trigger(ActionType.GET_ITEM_FROM_HISTORICAL_CSP, optionBundle, callback);

                if (callback.getError() != null) {
                    // The stored error is rethrown so the catches below wrap it into
                    // SyncException.
                    throw callback.getError();
                }

                page = callback.getPage();
            } catch (RuntimeException e) {
                Log.d("Synchronization", "Error " + e.getMessage());
                Log.e("Synchronization", "getHistoricalItems failed");
                throw new SyncException(e.getMessage());
            } catch (ActionException e) {
                Log.d("Synchronization", "Error " + e.getMessage());
                Log.e("Synchronization", "getHistoricalItems failed");
                throw new SyncException(e.getMessage());
            }
        }

        return page;
    }

	@Override
	public final void onHistoricalSyncRequested() {
        pushHistoricalToSituation();
	}

	@Override
	public final void onPendingSyncRequested() {
        pushPendingToSensing();
	}

	@Override
	public final void addPendingItems(List<Item> items) {
        synchronized (pendingItems) {
            for (Item currentItem : items) {
                String contextType = currentItem.getContextType();
                if (!pendingItems.containsKey(contextType)) {
                    //put the item in pending items
                	Log.d("Synchronization","Adding " + contextType + " item not sent to Context Sensing");
                    pendingItems.put(contextType, currentItem);
                }
            }
        }
    }

    @Override
    public final void triggerStrategies(List<Item> newItems) {
        List<StrategyEntry> matchedEntries = new ArrayList<StrategyEntry>();
        for (Item currentItem : newItems)
        {
            synchronized (strategyListsByType) {
				if (strategyListsByType.containsKey(currentItem.getContextType())) {
					// Copying into a local list means the execution loop never iterates a list
					// that setSyncStrategy may change.
					matchedEntries.addAll(strategyListsByType.get(currentItem.getContextType()));
				}
			}
        }

        //start all the strategies from the list
        for (StrategyEntry currentEntry : matchedEntries){
        	Log.d("Synchronization", "Triggering sync strategy for " + currentEntry.getContextType());
            try {
            	currentEntry.getStrategy().execute(currentEntry.getContextType(), new StateUpdateListener(actionDispatcher));
            } catch (RuntimeException e) {
            	String errMessage="Strategy could not be executed";
                Log.d("Synchronization", errMessage + " because of " + e.getMessage());
                Log.e("Synchronization", errMessage);
            }
        }
    }

    @Override
    public final void onNewItems(List<Item> newItems) {
        Log.d("Synchronization", newItems.size() + " new items available");

        // This local list shadows the field, which is reached below through this.
        List<Item> pendingItems = new ArrayList<Item>();
        List<Item> historicalItems = new ArrayList<Item>();
        for (Item currentItem : newItems)
        {
            Log.d("Synchronization", "Item: " + currentItem.getContextType().toString());
            synchronized (syncStrategies) {
	            if (syncStrategies.containsKey(currentItem.getContextType())) {
	            	if (syncStrategies.get(currentItem.getContextType()).isHistoricalEnabled()) {
	            		//put the item into the historical items to be stored
	            		historicalItems.add(currentItem);
	            	} else if (syncStrategies.get(currentItem.getContextType()).isSensingEnabled()) {
	            		//put the item into the pending items to be sent to the Context Sensing
	            		pendingItems.add(currentItem);
	            	} else {
	            		Log.d("Synchronization", "item with no strategy defined for cloud sync: " + currentItem.getContextType());
	            	}
	            } else {
	            	Log.d("Synchronization", "mSyncStrategyMap does not contain an entry for " + currentItem.getContextType().toString());
	            }
            }
        }

        //store historical items in local store
        Log.d("Synchronization", "Store historical items: " + historicalItems.size() + " in local database");
        synchronized(localStore){
        	localStore.insertItems(historicalItems, false);
        }

        //add the pending items to the pending items queue
        synchronized (this.pendingItems) {
			for (Item currentItem : pendingItems) {
                // Overwrites, so only the newest item per type waits. For example, three B items
                // in one batch leave the last one pending.
                this.pendingItems.put(currentItem.getContextType(), currentItem);
			}
		}

        //try to push the items to the Context Sensing
        if (isSensingAvailable() && isConnectionStrategySatisfied())
        {
            // If nothing is pending, this falls back to pushing historical items to Sensing.
            pushPendingToSensing();
            pushHistoricalToSituation();
        }
    }

    /**
     * Synchronized on this, so two historical pushes to Sensing never query the store at the same
     * time. Failures are only logged; this method changes no stored item on error.
     */
    private synchronized void pushHistoricalToSensing() {
        List<Item> items = queryItems(true, 10);

        if (items.size() != 0) {
            Log.d("Synchronization", "Pushing " + items.size()
                    + " Historical items to Sensing Service");

            try {
                actionDispatcher.trigger(
					ActionType.SET_ITEM_TO_SENSING_CSP,
					items,
					new HistoricalPushCallback(items, localStore, this));
            } catch (ActionException e) {
                Log.e("Synchronization", "No Executor was associated to the action");
            } catch (RuntimeException e) {
                Log.d("Synchronization", "Action could not be executed because of " + e
                                .getMessage());
                Log.e("Synchronization", "Action could not be executed");
            }
        }
    }

    /**
     * Same as the Sensing push, but it selects items whose strategy enables Situation and uses the
     * historical action type.
     */
    private synchronized void pushHistoricalToSituation() {
        List<Item> items = queryItems(false, 10);

        if (items.size() != 0) {
            Log.d("Synchronization", "Pushing " + items.size()
                    + " Historical items to Situation Service");

            try {
                actionDispatcher.trigger(
					ActionType.SET_ITEM_TO_HISTORICAL_CSP,
					items,
					new ContextHistoricalPushCallback(items, localStore, this));
            } catch (ActionException e) {
                Log.e("Synchronization", "No Executor was associated to the action");
            } catch (RuntimeException e) {
                Log.d("Synchronization", "Action could not be executed because of " + e.getMessage());
                Log.e("Synchronization", "Action could not be executed");
            }
        }
    }

    /**
     * A null option gives a null query. Any set server-side field, id, owner, provider, filter,
     * offset, order or field list throws IllegalArgumentException. An unparsable date also throws
     * IllegalArgumentException, and the caller rewraps it as SyncException.
     */
    private static ItemQuery toItemQuery(QueryOption queryOption) {
        ItemQuery query = null;

        // Check the query option object.
        if (queryOption != null) {
            // Only client_created_time_after, client_created_time_before
            // context_types and limit are supported when no network
            // connectivity.

            if (queryOption.getFields() == null
                    && queryOption.getFilter() == null
                    && queryOption.getIds() == null
                    && queryOption.getOffset() == null
                    && queryOption.getOrderby() == null
                    && queryOption.getOwners() == null
                    && queryOption.getProviders() == null
                    && queryOption.getServerCreatedTimeAfter() == null
                    && queryOption.getServerCreatedTimeBefore() == null
                    && queryOption.getServerModifiedTimeAfter() == null
                    && queryOption.getServerModifiedTimeBefore() == null) {
                query = new ItemQuery();

                // Define the formatter for date parameters.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                // GMT makes the strings read the same on any device time zone.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                try {
                    // Check the date.
                    if (queryOption.getClientCreatedTimeAfter() != null) {
                        Date clientCreatedTimeAfter = formatter
                                .parse(queryOption.getClientCreatedTimeAfter());
                        query.setStartDate(clientCreatedTimeAfter);
                    }

                    if (queryOption.getClientCreatedTimeBefore() != null) {
                        Date clientCreatedTimeBefore = formatter
                                .parse(queryOption.getClientCreatedTimeBefore());
                        query.setEndDate(clientCreatedTimeBefore);
                    }

                    // Check the context types.
                    if (queryOption.getContextTypes() != null) {
                        query.setContextTypes(queryOption.getContextTypes());
                    } else {
                        // All context types if it is not specified.
                        query.setContextTypes(new ArrayList<ContextType>());
                    }

                    // Check the limit.
                    if (queryOption.getLimit() != null) {
                        query.setLimit(queryOption.getLimit());
                    }

                } catch (ParseException e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
            } else {
                throw new IllegalArgumentException("Invalid QueryOptions parameters when no connectivity was found");
            }
        }

        return query;
    }

    /**
     * Wraps local results as one page: current, total and per-page counts all equal the number of
     * entries in data.items.
     */
    private static Page toPage(List<Item> newItems)
            throws SyncException {

        Page page = new Page();
        JSONObject jsonDuration = new JSONObject();

        JSONObject pageObject = new JSONObject();
        JSONArray pageArray = new JSONArray();

        try {
            for (Item item : newItems) {
            	// Items that convert to null are left out. For example, 5 items with one null
            	// conversion give counts of 4.
            	String itemString = ItemHelper.toHistorical(item);
                if (itemString != null) {
                	pageArray.put(new JSONObject(itemString));
                }
            }

            jsonDuration.put("currentItemCount", pageArray.length());
            jsonDuration.put("totalItems", pageArray.length());
            jsonDuration.put("itemsPerPage", pageArray.length());
            pageObject.put("items", pageArray);
            jsonDuration.put("data", pageObject);
            page.jsonToObject(jsonDuration);
        } catch (JSONException e) {
            throw new SyncException(e.getMessage());
        }

        return page;
    }

	public final void onReceive(Context context, Intent intent) {
        // Only connectivity broadcasts are handled, even though the receiver is registered for
        // nothing else.
        if (intent.getAction().compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0){
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            updateNetworkState(networkInfo);
        }
    }

    private void updateNetworkState(NetworkInfo networkInfo) {
        // A null network clears both flags. Otherwise only the flag for the broadcast's network
        // type changes, and other types leave both untouched. If the strategy is then satisfied,
        // onNewItems with an empty list flushes pending and historical items. Example: with WIFI
        // chosen, a Wi-Fi connect sets wifiConnected, and the flush pushes if authorized.
        if (networkInfo == null)
        {
            mobileConnected = false;
            wifiConnected = false;
        }
        else
        {
            if (networkInfo.isConnected())
            {
                Log.d("Synchronization", "Network: " + networkInfo.getTypeName() +" is connected");
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    mobileConnected = true;
                }
                else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    wifiConnected = true;
                }
            }
            else
            {
                Log.d("Synchronization", "Network: " + networkInfo.getTypeName() +" is not connected");
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                {
                    mobileConnected = false;
                }
                else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    wifiConnected = false;
                }
            }
        }

        if (isConnectionStrategySatisfied())
        {
            onNewItems(new ArrayList<Item>());
        }
    }

    private void pushPendingToSensing() {
        // The snapshot is taken and the map cleared under the lock, so new items can queue during
        // dispatch. On failure the batch is requeued through addPendingItems.
        List<Item> items = new ArrayList<Item>();
        synchronized (pendingItems) {
            items.addAll(pendingItems.values());
            pendingItems.clear();
        }
        try {
            if (items.size() != 0) {
                Log.d("Synchronization", "Pushing " + items.size() + " items to Context Sensing");
                actionDispatcher.trigger(ActionType.SET_ITEM_TO_SENSING_CSP, items, new ContextSensingPushCallback(items, this));
            } else {
                pushHistoricalToSensing();
            }
        } catch (ActionException e) {
            Log.e("Synchronization", "No Executor was associated to the action");
            addPendingItems(items);
        } catch (RuntimeException e) {
            Log.d("Synchronization", "Action could not be executed because of " + e.getMessage());
            Log.e("Synchronization", "Action could not be executed");
            addPendingItems(items);
        }
    }

    /**
     * Accepts items whose sync strategy allows sending them to the Context
     * Sensing (or, otherwise, to the Situation service).
     */
    final class SyncEnabledFilter implements ItemFilter {
        private boolean sensingOnly;
        /**
         * Always the enclosing instance; its strategy map is read under the same lock
         * setSyncStrategy uses.
         */
        private CloudSync owner;

        public SyncEnabledFilter(boolean sensingOnly) {
            this.owner = CloudSync.this;
            this.sensingOnly = sensingOnly;
        }

        @Override
        public final boolean matches(Item item) {
            synchronized (owner.syncStrategies) {
            if (owner.syncStrategies.containsKey(item.getContextType()))
            {
                SyncStrategy strategy = owner.syncStrategies.get(item.getContextType());
                return sensingOnly ? strategy.isSensingEnabled() : strategy.isSituationEnabled();
            }
            else
            {
                return false;
            }
            }
        }
    }

    /**
     * Selects only items not yet marked pushed, passes them through the strategy filter, and caps
     * the result at limit.
     */
    private List<Item> queryItems(boolean sensingOnly, int limit) {
        List<Item> items;

        ItemQuery query = new ItemQuery();
        query.setPushed(false);

        synchronized(localStore){
        	items = localStore.queryItems(query, new SyncEnabledFilter(sensingOnly), limit);
        }

        return items;
    }


    private boolean isSensingAvailable() {
        // Ignores the connectivity strategy. Example: with WIFI chosen and only mobile up, reads
        // go to the cloud while pushes wait.
        return (wifiConnected || mobileConnected) && authService.isAuthorized();
    }

    private boolean isConnectionStrategySatisfied() {
        boolean isConnectionStrategySatisfied = false;
        // DISABLED has no case, so it stays false.
        switch (connectivityStrategy) {
            case WIFI:
                isConnectionStrategySatisfied = wifiConnected;
                break;
            case MOBILE:
                isConnectionStrategySatisfied = mobileConnected;
                break;
            case ALL:
                isConnectionStrategySatisfied = wifiConnected | mobileConnected;
                break;
        }
        return isConnectionStrategySatisfied;
    }

}

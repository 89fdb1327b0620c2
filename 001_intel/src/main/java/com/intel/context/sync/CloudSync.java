/*
 * Links the device's context items to two remote services through an ActionDispatcher, as a single
 * shared instance that also receives Android connectivity broadcasts. The constructor registers
 * four executors, subscribes to the state vector, reads the current network state and then
 * registers for connectivity changes. Updated items are sorted by their type's Strategy:
 * network-required items go to the local ItemStore, sensing-required items wait in pendingItems,
 * and both queues are pushed only when a user is logged in and the connectivity strategy allows
 * the current network. getPage reads remotely when logged in and otherwise answers from the local
 * store. The connectivity strategy starts as DISABLED, so nothing is pushed until applyStrategies
 * sets another value.
 */
package com.intel.context.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.intel.context.callbacks.ActionDispatcher;
import com.intel.context.callbacks.ActionException;
import com.intel.context.callbacks.ActionType;
import com.intel.context.callbacks.query.ActivityLedgerExecutor;
import com.intel.context.callbacks.query.HistoricalGetExecutor;
import com.intel.context.callbacks.query.OptionBundle;
import com.intel.context.callbacks.query.SensingGetExecutor;
import com.intel.context.callbacks.query.SensingSetExecutor;
import com.intel.context.sync.listeners.ItemUpdateListener;
import com.intel.context.sync.listeners.PageHolder;
import com.intel.context.sync.listeners.PushContextHistoricalCallback;
import com.intel.context.sync.listeners.PushHistoricalCallback;
import com.intel.context.sync.listeners.PushSensingCallback;
import com.intel.context.sync.listeners.RetrievedItemsCallback;
import com.intel.context.cloud.sync.storage.HistoricalQuery;
import com.intel.context.sync.storage.ItemMatcher;
import com.intel.context.sync.storage.ItemStore;
import com.intel.context.core.ContextStates;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.SensingStateManager;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.identity.Auth;
import com.intel.network.credentials.EncryptedStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for synchronization between the local device
 * and Context Sensing's cloud database.
 */
public final class CloudSync extends BroadcastReceiver implements SyncController, SyncListener {
	
	/**
	 * Set once by createInstance and read by getInstance, both under lock.
	 */
	private static CloudSync    instance = null;
    private static Object       lock = new Object();
    private ActionDispatcher    actionTrigger;
    private ItemStore           historicalStore;
    private SensingStateManager stateVector;
    private ContextStates       coreService;
    private Context             context;
    /**
     * Starts as DISABLED and is replaced only by applyStrategies; isConnectionAllowed reads it
     * without locking.
     */
    private ConnectivityStrategy connectivityStrategy;

    /**
     * Written by onNetworkChanged from the broadcast receiver and read without locking by
     * isLoggedIn and isConnectionAllowed.
     */
    private volatile boolean mobileConnected = false;
    private volatile boolean wifiConnected = false;
    
    /**
     * Holds at most one item per context type, keyed by the item's context type string.
     * onItemsUpdated replaces an earlier entry, while onItemsRemoved only fills empty slots.
     * pushCurrentToSensing drains the whole map.
     */
    private Map<String, Item> pendingItems;
    /**
     * Keyed by ContextType identifier, but lookups use item.getContextType(), so a strategy
     * applies only when that string equals the identifier given to setStrategy.
     */
    private Map<String, Strategy> strategies;
    /**
     * Keyed by the identifier of the type a strategy depends on (strategy.getContextType()), with
     * each value listing the target type and strategy to run. For example, a strategy for type B
     * whose own context type is A is stored under A as (B, strategy), and it runs whenever an item
     * of type A is added.
     */
    private Map<String, List<TypeStrategyPair>> dependentStrategies;
    
    /**
     * Filter used to match each item received by the query option against defined strategies
     */
    final class StrategyFilter implements ItemMatcher {
        private boolean includeUnsynced;
        private CloudSync owner;

        public StrategyFilter(boolean includeUnsynced) {
            this.owner = CloudSync.this;
            this.includeUnsynced = includeUnsynced;
        }

        public final boolean matches(Item item) {
            // Types with no strategy, or with a strategy that lacks either flag, fall through to
            // !includeUnsynced. With true, only items whose strategy requires both sensing and
            // network match. With false, every other item matches, including types with no
            // strategy.
            boolean result = !this.includeUnsynced;

            // Locked because setStrategy can put into the same map from another thread.
            synchronized (owner.strategies) {
            if (owner.strategies.containsKey(item.getContextType())) {
                Strategy strategy = owner.strategies.get(item.getContextType());

                if (strategy.isSensingRequired() && strategy.isNetworkRequired()) {
                    result = this.includeUnsynced;
                }
            }
            }
            return result;
        }
    }
    
    /**
     * Returns the CloudSync instance.
     * @return An object of CloudSync.
     */
    public static CloudSync getInstance() {
        synchronized (lock) {
            // Returns null until createInstance has run.
            return instance;
        }
    }
    
    /**
     * Creates CloudSync instance
     * @param actionTrigger An ActionDispatcher object.
     * @param historicalStore Storage object used to locall store items
     * @param stateVector A SensingStateManager object.
     * @param coreService Request to operate against context core manager.
     * @param context Application context
     * @return An object of CloudSync.
     */
    public static CloudSync createInstance(ActionDispatcher actionTrigger, ItemStore historicalStore,
            SensingStateManager stateVector, ContextStates coreService, Context context) {
        synchronized (lock) {
            // A second creation is refused rather than replacing the registered receiver and
            // executors.
            if (instance != null) {
                throw new IllegalStateException("CloudSync already instantiated");
            }
            return instance = new CloudSync(actionTrigger, historicalStore, stateVector, coreService, context);
        }
    }
    
    /**
     * Initializes a new instance of the CloudSync class.
     * @param actionTrigger An ActionDispatcher object.
     * @param historicalStore Storage object used to locall store items
     * @param stateVector A SensingStateManager object.
     * @param coreService Request to operate against context core manager.
     * @param context the application Context.
     */
    private CloudSync(ActionDispatcher actionTrigger, ItemStore historicalStore, SensingStateManager stateVector,
    		ContextStates coreService, Context context) {
    	
        this.actionTrigger = actionTrigger;
        this.historicalStore = historicalStore;
        this.stateVector = stateVector;
        this.coreService = coreService;
        this.context = context;

        // Must be set before the onNetworkChanged call below. While it is DISABLED,
        // isConnectionAllowed returns false, so that initial call stores and pushes nothing.
        connectivityStrategy = ConnectivityStrategy.DISABLED;

        pendingItems = new HashMap<String, Item>();
        strategies = new HashMap<String, Strategy>();
        dependentStrategies = new HashMap<String, List<TypeStrategyPair>>();
        
        Log.d("Synchronization", "Registering action executors with Action Trigger");
        // The four action types used by getPage and the push methods; executeAction on a type with
        // no executor surfaces as ActionException in those methods.
        this.actionTrigger.registerExecutor(ActionType.SET_ITEM_TO_SENSING_CSP, new SensingSetExecutor(this.coreService, context));
        this.actionTrigger.registerExecutor(ActionType.SET_ITEM_TO_HISTORICAL_CSP, new ActivityLedgerExecutor(this.coreService, context));
        this.actionTrigger.registerExecutor(ActionType.GET_ITEM_FROM_SENSING_CSP, new SensingGetExecutor(this.coreService, context));
        this.actionTrigger.registerExecutor(ActionType.GET_ITEM_FROM_HISTORICAL_CSP, new HistoricalGetExecutor(this.coreService, context));
        Log.d("Synchronization", "Action executors registered");
        
        Log.d("Synchronization", "Adding Cloud Sync as listener for events from the State Vector");
        // From here on, state vector changes reach onItemsAdded, onItemsUpdated and
        // onItemsRemoved; the maps above already exist.
        this.stateVector.addListener(new ItemUpdateListener(this));

        Log.d("Synchronization", "Checking connection status");
        ConnectivityManager connManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo may return null, which onNetworkChanged treats as no wifi and no
        // mobile.
        onNetworkChanged(connManager.getActiveNetworkInfo());
        
        Log.d("Synchronization", "Adding Cloud Sync as receiver for connectivity events from Android OS");
        // This action string is the same one onReceive compares against
        // ConnectivityManager.CONNECTIVITY_ACTION.
        this.context.registerReceiver(this, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
    
    @Override
    protected final void finalize() throws Throwable {
        try {
            context.unregisterReceiver(this);
        } finally {
            super.finalize();
        }
    }

    /**
     * Always records the strategy under type, then rebuilds its dependency. A strategy with its
     * own context type only joins dependentStrategies and runs later from onItemsAdded. A strategy
     * without one runs immediately when its trigger time is non-zero, and a RuntimeException from
     * that run is rethrown as CloudSyncException after the strategy has already been stored.
     */
    public void setStrategy(ContextType type, Strategy strategy) throws CloudSyncException {
        if (type == null || strategy == null) {
            Log.e("Synchronization","Setting new sync strategy with null Context Type and/or null Strategy");
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        // This is the type the strategy depends on, which can differ from the type argument it is
        // registered for.
        ContextType contextType = strategy.getContextType();

        synchronized (this.strategies) {
            this.strategies.put(type.getIdentifier(), strategy);
        }

        Log.d("Synchronization","Setting new sync strategy for " + type.toString());

        // Drop any earlier dependent entry for this type from every list.
        synchronized (this.dependentStrategies) {
            for (List<TypeStrategyPair> pairs : this.dependentStrategies.values()) {
                Iterator<TypeStrategyPair> it = pairs.iterator();
                while (it.hasNext()) {
                    if (it.next().getType().getIdentifier().equals(type.getIdentifier())) {
                        it.remove();
                    }
                }
            }
        }

        if (contextType != null) {
            synchronized (this.dependentStrategies) {
                TypeStrategyPair newTypePair = new TypeStrategyPair(type, strategy);
                if (this.dependentStrategies.containsKey(contextType.getIdentifier())) {
                    // Entries for this type were already removed from every list above, so after
                    // this add the list holds exactly one entry for it, at the end.
                    this.dependentStrategies.get(contextType.getIdentifier()).remove(newTypePair);
                    this.dependentStrategies.get(contextType.getIdentifier()).add(newTypePair);    
                } else {
                    List<TypeStrategyPair> pair = new ArrayList<TypeStrategyPair>();
                    pair.add(newTypePair);    
                    this.dependentStrategies.put(contextType.getIdentifier(), pair);
                }
            }
        } else if (strategy.getTriggerTime() != 0) {
            Log.d("Synchronization","Executing strategy for " + type.toString());

            try {
                strategy.execute(type, new RetrievedItemsCallback(actionTrigger));
            } catch (RuntimeException t) {
            	Log.e("Synchronization","Strategy could not be executed because of " + t.getMessage());
            	throw new CloudSyncException(t.getMessage());
            }
        }
    }

    public void applyStrategies(ConnectivityStrategy connectivityStrategy)
            throws CloudSyncException {
        Log.d("Synchronization","Setting connectivity strategy to " + connectivityStrategy.toString());
        // Only stores the choice. Nothing is pushed until the next onItemsUpdated or connectivity
        // change. A null argument fails on toString before the field is changed.
        this.connectivityStrategy = connectivityStrategy;
    }
    
    /**
     * Rejects a null or empty list, or any item whose type has a strategy that does not require
     * the network. Types with no strategy are accepted. All checks run before storing, so a
     * rejected call stores nothing.
     */
    public void storeItems(List<Item> items) throws CloudSyncException {
    	Log.d("Synchronization","Store historical items in local database");
    	if(items == null) {
    		throw new IllegalArgumentException("Items can not be null");
    	}
    	if(items.size() == 0) {
    		throw new IllegalArgumentException("There are no items to set"); 
    	}
    	//Check if all the items are supported
    	synchronized (strategies) {
    	for(Item item: items){
    		// Both containsKey and get run under the strategies lock, so the strategy cannot
    		// vanish between them.
    		if(strategies.containsKey(item.getContextType()) && !strategies.get(item.getContextType()).isNetworkRequired()){
    			throw new IllegalArgumentException("The following item does not support historical feature: " + item.getContextType());
    		}
    	}
    	}
    	
    	synchronized(historicalStore) {
    		historicalStore.storeItems(items, false);
    	}
    	
    	// isLoggedIn is always false without a connected network, so offline calls only store
    	// locally.
    	if (isLoggedIn() && isConnectionAllowed()) {
    		Log.d("Synchronization", "Synchronizing with Context Historical");
    		this.pushHistoricalToSensing();
    		this.pushHistoricalToSituation();
    	} else {
    		Log.d("Synchronization", "Items won't be synchronized because of there is no connectivity or the user is not logged");
    	}
    }
    
    /**
     * When logged in, the page comes from the remote executor. Otherwise the local store answers,
     * but only for the options toQuery supports. Failures on either path surface as
     * CloudSyncException.
     */
    public Page getPage(OptionBundle optionBundle) throws CloudSyncException {
        Page page = new Page();
        if (optionBundle == null) {
        	throw new IllegalArgumentException("optionBundle can't be null.");
        }
        
        Log.d("Synchronization", "Get items with filter: " + optionBundle.toString());

        // isLoggedIn ignores connectivityStrategy, so a remote read can happen even while pushes
        // are DISABLED.
        if (isLoggedIn()) {
            try {
                Log.d("Synchronization", "Start executor");
                PageHolder callbackResultHolder = new PageHolder();
                // The holder is read as soon as executeAction returns, so this path relies on the
                // executor filling it before returning.
                actionTrigger.executeAction(ActionType.GET_ITEM_FROM_HISTORICAL_CSP, // type of interface
                        optionBundle, // actionEntryHolder
                        callbackResultHolder); // client callback

                if (callbackResultHolder.getError() != null) {
                    throw callbackResultHolder.getError();
                } else {
                	page = callbackResultHolder.getPage();
                }
            } catch (RuntimeException t) {
            	Log.e("Synchronization", "Error " + t.getMessage());
            	throw new CloudSyncException(t.getMessage());
            } catch(ActionException e) {
            	Log.e("Synchronization", "Error " + e.getMessage());
            	throw new CloudSyncException(e.getMessage());
            }
        } else {
        	try {
	    		// toQuery throws IllegalArgumentException for query fields the local store cannot
	    		// serve; it is rethrown here as CloudSyncException.
	    		HistoricalQuery query = CloudSync.toQuery(optionBundle.getQueryOption());
	    		List<Item> items = historicalStore.loadItems(query);
	    		page = CloudSync.toPage(items);
        	} catch (IllegalArgumentException e) {
        		throw new CloudSyncException(e.getMessage());
        	}
        }
        
        return page;
    }
    
    public void onSyncStarted() {
        pushHistoricalToSituation();
    }
    
    public void onSyncFinished() {
        pushCurrentToSensing();
    }
    
    /**
     * Requeues items, for example after a failed push, without overwriting an item already pending
     * for the same type. A newer pending item therefore wins over the older one being returned.
     */
    public void onItemsRemoved(List<Item> items) {
        synchronized (pendingItems) {
            for (Item item : items) {
            	String itemName = item.getContextType();
            	if (!pendingItems.containsKey(itemName)) {
                Log.d("Synchronization","Adding " + itemName + " item not sent to Context Sensing");
            		pendingItems.put(itemName, item);
            	}
            }
        }
    }
    
    public void onItemsAdded(List<Item> items) {
        // Dependent pairs are copied under the lock and executed after it is released, so a slow
        // strategy does not block setStrategy.
        List<TypeStrategyPair> strategies = new ArrayList<TypeStrategyPair>();

        for (Item item : items) {
            synchronized (dependentStrategies) {
                if (dependentStrategies.containsKey(item.getContextType())) {
                    // Each matching item adds its pairs again. Two items of type A in one call
                    // therefore run every strategy that depends on A twice.
                    strategies.addAll(dependentStrategies.get(item.getContextType()));
                }
            }
        }

        for (TypeStrategyPair pair : strategies) {
            Log.d("Synchronization","Triggering sync strategy for " + pair.getType());

            try {
                pair.getStrategy().execute(pair.getType(),
                        new RetrievedItemsCallback(actionTrigger));
            } catch (RuntimeException t) {
            	// A failing strategy is logged and skipped, so the remaining pairs still run.
            	Log.e("Synchronization","Strategy could not be executed because of " + t.getMessage());
            }
        }
    }
    
    /**
     * Also called with an empty list by onNetworkChanged, in which case it stores nothing and only
     * attempts the pushes.
     */
    public void onItemsUpdated(List<Item> items) {
    	Log.d("Synchronization", items.size() + " new items available");
        List<Item> sensingItems = new ArrayList<Item>();
        List<Item> historicalItems = new ArrayList<Item>();

        for (Item item : items) {
            Log.d("Synchronization", "Item: " + item.getContextType().toString());
            synchronized (strategies) {
                if (strategies.containsKey(item.getContextType())) {
                    // Network-required takes precedence: a strategy with both flags sends its
                    // items to the local store, not to pendingItems. Types with no strategy are
                    // dropped without a log line.
                    if (strategies.get(item.getContextType()).isNetworkRequired()) {
                        historicalItems.add(item);
                    }
                    else if (strategies.get(item.getContextType()).isSensingRequired()) {
                        sensingItems.add(item);
                    } else {
                        Log.d("Synchronization","item with no strategy defined for cloud sync: " + item.getContextType());
                    }
                }
            }
        }
        
        Log.d("Synchronization","Store historical items: " + historicalItems.size()+ " in local database");
        synchronized (historicalStore) {
            // Called even when historicalItems is empty.
            historicalStore.storeItems(historicalItems, false);
        }
        
        synchronized (pendingItems) {
            for (Item item : sensingItems) {
                // A later item of the same type in this list replaces an earlier one, so only the
                // last state per type is pushed.
                pendingItems.put(item.getContextType(), item);
            }
        }
        
        if (isLoggedIn() && isConnectionAllowed()) {
        	Log.d("Synchronization", "Synchronizing with Context Sensing");
            pushCurrentToSensing();
            Log.d("Synchronization", "Synchronizing Historical items");
            this.pushHistoricalToSituation();
        } else {
        	Log.d("Synchronization", "Items won't be synchronized because of there is no connectivity or the user is not logged");
        }
    }
    
    /**
     * Sends at most 10 unsynced items whose strategies require both sensing and network.
     * Synchronized on this, so it cannot overlap itself or pushHistoricalToSituation. Failures are
     * only logged.
     */
    private synchronized void pushHistoricalToSensing() {
        List<Item> items = this.queryHistorical(true, 10);

        if (items.size() != 0) {
        	Log.d("Synchronization","Pushing " + items.size() + " Historical items to Sensing Service");
            try {
                this.actionTrigger.executeAction(ActionType.SET_ITEM_TO_SENSING_CSP, // type of interface
                        items, // actionEntryHolder
                        new PushHistoricalCallback(items, this.historicalStore, this)); // client callback
            } catch (ActionException noExecutor) {
            	Log.e("Synchronization","no Executor was associated to the action");
            } catch (RuntimeException t) {
            	Log.e("Synchronization","Action could not be executed because of " + t.getMessage());
            }
        } else {
            Log.d("Synchronization", "There are no historical items to be pushed to Sensing");
        }
    }

    /**
     * Sends at most 10 unsynced items that StrategyFilter(false) matches, meaning every type
     * except those whose strategy needs both sensing and network, including types with no
     * strategy.
     */
    private synchronized void pushHistoricalToSituation() {
        List<Item> items = this.queryHistorical(false, 10);

        if (items.size() != 0) {
        	Log.d("Synchronization","Pushing " + items.size() + " Historical items to Situation Service");
            try {
                this.actionTrigger.executeAction(ActionType.SET_ITEM_TO_HISTORICAL_CSP, // type of interface
                        items, // actionEntryHolder
                        new PushContextHistoricalCallback(items, this.historicalStore, this)); // client callback
            } catch (ActionException noExecutor) {
            	Log.e("Synchronization","no Executor was associated to the action");
            } catch (RuntimeException t) {
            	Log.e("Synchronization","Action could not be executed because of " + t.getMessage());
            }
        } else {
            Log.d("Synchronization", "There are no historical items to be pushed to Situation");
        }
    }
    
    /**
     * Converts remote query options for the local store, which supports only the client-created
     * time range, context types and limit. Any other option set causes a rejection. A null option
     * yields a null query.
     */
    private static HistoricalQuery toQuery(QueryOption option) {
        if (option == null) {
            return null;
        }

        if (option.getFields() != null || option.getFilter() != null || option.getIds() != null ||
                option.getOffset() != null || option.getOrderby() != null || option.getOwners() != null ||
                option.getProviders() != null || option.getServerCreatedTimeAfter() != null ||
                option.getServerCreatedTimeBefore() != null ||
                option.getServerModifiedTimeAfter() != null ||
                option.getServerModifiedTimeBefore() != null) {
        	throw new IllegalArgumentException("Invalid QueryOptions parameters when no connectivity was found");
        }

        HistoricalQuery query = new HistoricalQuery();

        // Times are read as UTC in the pattern above. DateFormat.parse(String) stops once the
        // pattern is satisfied, so trailing text after the seconds is ignored rather than
        // rejected.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            if (option.getClientCreatedTimeAfter() != null) {
                query.setClientCreatedTimeAfter(formatter.parse(option.getClientCreatedTimeAfter()));
            }
            if (option.getClientCreatedTimeBefore() != null) {
            	query.setClientCreatedTimeBefore(formatter.parse(option.getClientCreatedTimeBefore()));
            }
            if (option.getContextTypes() != null) {
                query.setContextTypes(option.getContextTypes());
            } else {
            	// A missing type list becomes an empty list rather than staying null.
            	query.setContextTypes(new ArrayList<String>());
            }
            if (option.getLimit() != null) {
                query.setLimit(option.getLimit());
            }
        } catch (ParseException ex) {
        	// A malformed time becomes IllegalArgumentException, the same type getPage converts
        	// for unsupported options.
        	throw new IllegalArgumentException(ex.getMessage());
        }

        return query;
    }
    
    /**
     * Builds the same JSON shape as a remote page. All three counts use the number of entries in
     * data.items; items with a null historical form are skipped.
     */
    private static Page toPage(List<Item> items) throws CloudSyncException {
    	Page page = new Page();
    	JSONObject json = new JSONObject();
    	JSONObject subJson = new JSONObject();
    	JSONArray subSubJson = new JSONArray();
    	try {
			for(Item item:items) {
				// For example, with 5 items of which 2 have no historical form, the page reports 3
				// for current, total and per-page counts.
				String historicalItem = ItemHelper.toHistorical(item);
				if (historicalItem != null) {
					subSubJson.put(new JSONObject(historicalItem));
				}
			}
    		json.put("currentItemCount", subSubJson.length());
			json.put("totalItems", subSubJson.length());
			json.put("itemsPerPage", subSubJson.length());
			subJson.put("items", subSubJson);
			json.put("data", subJson);
			page.jsonToObject(json);
		} catch (JSONException e) {
			throw new CloudSyncException(e.getMessage());
		}
    	
    	return page;
    }
    
    /**
     * Processes broadcasts from Android
     */
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

        // Other broadcast actions are ignored.
        if (intentAction.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
            Log.d("Synchronization", "Connectivity has changed");
            // If the extra is absent, the null value clears both connection flags in
            // onNetworkChanged.
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra
                    (ConnectivityManager.EXTRA_NETWORK_INFO);
            onNetworkChanged(networkInfo);
        }
	}
	
	/**
     * Updates network states based on information received from ConnectivityManager
     * @param networkInfo updated network information
     */
	private void onNetworkChanged(NetworkInfo networkInfo) {
        // Only the flag matching the reported network type changes. A connected wifi event
        // followed by a disconnected mobile event leaves wifi true and mobile false. Types other
        // than mobile and wifi change neither flag.
        if (networkInfo == null) {
            this.mobileConnected = false;
            this.wifiConnected = false;
        } else {
            if (networkInfo.isConnected()) {
                Log.d("Synchronization","Network: " + networkInfo.getTypeName() + " is connected");
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    this.mobileConnected = true;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    this.wifiConnected = true;
                }
            } else {
                Log.d("Synchronization","Network: " + networkInfo.getTypeName() +
                        " is not connected");
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    this.mobileConnected = false;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    this.wifiConnected = false;
                }
            }
        }
        
        // When the new state is permitted, an empty update flushes pending and stored items.
        // onItemsUpdated still requires a login before pushing.
        if (this.isConnectionAllowed()) {
        	this.onItemsUpdated(new ArrayList<Item>());
        }
    }

    /**
     * Pushes current items to Context Sensing
     */
    private void pushCurrentToSensing() {
        Log.d("Synchronization", "Determining what items should be pushed to Context Sensing");
        List<Item> items = new ArrayList<Item>();

        // Drains under the lock, so items queued while the push runs wait for the next call.
        synchronized (pendingItems) {
            items.addAll(pendingItems.values());
            pendingItems.clear();
        }

        try {
        	
            if (items.size() != 0) {
                Log.d("Synchronization","Pushing " + items.size() + " items to Context Sensing");
                this.actionTrigger.executeAction(ActionType.SET_ITEM_TO_SENSING_CSP, // type of interface
                        items, // actionEntryHolder
                        new PushSensingCallback(items, this)); // client callback
            } else {
                Log.d("Synchronization", "There are no current items to be pushed to Context Sensing");
                // The sensing channel carries either current items or a batch of historical ones
                // on each call, never both.
                this.pushHistoricalToSensing();
            }
        } catch (ActionException noExecutor) {
        	Log.e("Synchronization", "No Executor was associated to the action");
            // On failure the drained items are requeued without replacing anything queued since
            // the drain.
            onItemsRemoved(items);
        } catch (RuntimeException t) {
        	Log.e("Synchronization", "Action could not be executed because of " + t.getMessage());
            onItemsRemoved(items);
        }
    }

    /**
     * Queries local items based on the defined synchronization strategies
     * 
     * @param excludeSynced whether to select the items whose strategy requires both Sensing and network sync
     * @param maxResultSize max number of permitted result records
     * 
     * @return local items that satisfy the passed parameters
     */
    private List<Item> queryHistorical(boolean excludeSynced, int maxResultSize) {
        HistoricalQuery query = new HistoricalQuery();

        // Restricts the query to items not yet marked synced; StrategyFilter then narrows them by
        // strategy.
        query.setSynced(false);

        List<Item> items;

        synchronized (historicalStore) {
            items = historicalStore
                    .queryItems(query, new StrategyFilter(excludeSynced), maxResultSize);
        }

        return items;
    }

    private boolean isLoggedIn() {
        boolean isLoggedIn = false;
        
        // Without any connected network this returns false without touching the credential store.
        if (this.wifiConnected || this.mobileConnected) {
        	EncryptedStore encryptedStore = EncryptedStore.getInstance(this.context);
            Auth auth = null;
            
            // Credentials are read from the encrypted store on every call, so a change there takes
            // effect at the next check.
            String clientId = encryptedStore.getString("client_id");
            String clientSecret = encryptedStore.getString("client_secret");
            
            try {
                auth = new Auth(this.context, clientId, clientSecret);
                isLoggedIn = auth.isLoggedIn();
            } catch (IllegalArgumentException ex) {
                // A rejected credential pair counts as not logged in instead of propagating the
                // exception.
                Log.d("LOG_TAG", "Not logged to CSP services");
            }
        }
        return isLoggedIn;
    }

    /**
     * Verifies the network connectivity is allowed in accordance with the defined strategies
     * 
     * @return 'true' if allowed, 'false' otherwise
     */
    private boolean isConnectionAllowed() {
        switch (this.connectivityStrategy) {
            case WIFI:
                return this.wifiConnected;
            case MOBILE:
                return this.mobileConnected;
            case ALL:
                // With ALL, either network suffices; the non-short-circuit | gives the same result
                // as ||.
                return this.wifiConnected | this.mobileConnected;
            case DISABLED:
            default:
                return false;
        }
    }
}

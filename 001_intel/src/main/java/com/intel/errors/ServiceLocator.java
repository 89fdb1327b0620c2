/*
 * Hands out shared instances, creating each on first request. The state manager is built around
 * the action registry. The sync client reuses that state manager, cast to SensingStateManager,
 * together with new item storage and context states, and registers its strategies only when first
 * created. Later calls return the existing instance and ignore the context passed in.
 */
package com.intel.errors;

import android.content.Context;

import com.intel.context.callbacks.ActionDispatcher;
import com.intel.context.callbacks.ActionRegistry;
import com.intel.context.core.ContextStates;
import com.intel.context.rules.engine.state.CollectorFactory;
import com.intel.context.statemanager.SensingStateManager;
import com.intel.context.statemanager.StateManager;
import com.intel.context.statemanager.StateManagerApi;
import com.intel.context.sync.CloudSync;
import com.intel.context.sync.StrategyInitializer;
import com.intel.context.sync.SyncController;
import com.intel.context.sync.storage.ItemStorage;

/**
 * Use methods in this class to get instances of objects to work with.
 */
public final class ServiceLocator {

    private static CollectorFactory rulesEngine = null;

    /**
     * Get state manager instance.
     * 
     * @return StateManager instance
     */
    public static StateManagerApi getStateManager() {
        StateManager stateManager;
        // Reuses the StateManager singleton when one exists, so the dispatcher is fetched only on
        // creation.
        if ((stateManager = StateManager.getInstance()) == null) {
            ActionDispatcher actionDispatcher = ActionRegistry.getInstance();
            stateManager = StateManager.create(actionDispatcher);
        }
        
        return stateManager;
    }
    
    /**
     * Get cloud sync instance.
     * 
     * @param applicationContext Application context
     * @return CloudSync instance
     */
    public static SyncController getContextClient(Context applicationContext) {
        CloudSync cloudSync;
        if ((cloudSync = CloudSync.getInstance()) == null) {
            ActionDispatcher actionDispatcher = ActionRegistry.getInstance();
            // Creating the sync client first builds the state manager if needed; the cast requires
            // that instance to be a SensingStateManager.
            SensingStateManager stateManager = (SensingStateManager) getStateManager();
            cloudSync = CloudSync.create(actionDispatcher,
                    new ItemStorage(applicationContext), stateManager, new ContextStates(), applicationContext);
            StrategyInitializer strategyInitializer = new StrategyInitializer(applicationContext, cloudSync, actionDispatcher);
            // Runs only on creation, so strategies are registered once per CloudSync instance.
            strategyInitializer.registerStrategies(); 
        }
        
        return cloudSync;
    }
    
    /**
     * Returns the collector factory, creating it on first use.
     */
    public static CollectorFactory getRulesEngine() {
        // Created lazily on the first call; later calls return the same factory.
        if (rulesEngine == null) {
            rulesEngine = new CollectorFactory();
        }
        return rulesEngine;
    }

}

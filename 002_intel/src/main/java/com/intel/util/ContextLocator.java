/*
 * Lazily hands out shared instances of the state manager, the cloud sync provider and the rule
 * factory, creating each on first request. The provider depends on the state manager: it is built
 * with that object as its listener registry and with the default action router. Strategies are
 * loaded once, when the provider is first created.
 */
package com.intel.util;

import android.content.Context;

import com.intel.context.action.ActionManager;
import com.intel.context.action.DefaultActionRouter;
import com.intel.context.auth.AuthInternal;
import com.intel.context.core.ContextServiceFacade;
import com.intel.context.provider2.CloudSync;
import com.intel.context.provider2.CloudSyncApi;
import com.intel.context.provider2.StrategyLoader;
import com.intel.context.provider.storage.ItemDatabase;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.context.statemanager.ListenerRegistry;
import com.intel.context.statemanager.StateManager;
import com.intel.context.statemanager.StateManagerApi;

public final class ContextLocator {
    /**
     * Cached for the life of the process once getRulesEngine first runs.
     */
    private static RuleFactory rulesEngine = null;

    public static StateManagerApi getStateManager() {
        StateManager stateManager = StateManager.getInstance();

        // A null instance counts as not yet created, so create runs with the default action
        // router.
        if (stateManager == null) {
            stateManager = StateManager.create(DefaultActionRouter.getInstance());
        }

        return stateManager;
    }

    public static CloudSyncApi getContextProvider(Context aTheContext) {
        CloudSync cloudSync = CloudSync.getInstance();

        if (cloudSync == null) {

            ActionManager actionManager = DefaultActionRouter.getInstance();
            // The cast assumes the state manager object also implements ListenerRegistry.
            ListenerRegistry stateManager = (ListenerRegistry) ContextLocator.getStateManager();
            cloudSync = CloudSync.createInstance(actionManager, new ItemDatabase(aTheContext), stateManager,
                            new ContextServiceFacade(), aTheContext, AuthInternal.getInstance(aTheContext));
            
            // Strategies load only in the branch that creates the instance, so later calls never
            // reload them.
            new StrategyLoader(aTheContext, cloudSync, actionManager).loadStrategies();
        }
        
        return cloudSync;
    }

    public static RuleFactory getRulesEngine() {
        if (rulesEngine == null) {
            rulesEngine = new RuleFactory();
        }

        return rulesEngine;
    }
}

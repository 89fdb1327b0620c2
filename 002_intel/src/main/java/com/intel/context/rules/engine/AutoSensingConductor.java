/*
 * Reference-counts context providers that rules switch on automatically, so a provider shared by
 * several rules is started once and stopped only when the last of them lets go. The enable methods
 * walk a collector's context types, start any provider not yet running with settings that
 * ProviderBundles picks for the current RulesEngine operation mode, and bump a per-type count. The
 * disable methods walk the same types, drop the count and stop the provider when it reaches zero.
 * Cloud item types are folded into LOCATION on both paths, so they share the location count. The
 * counts live in one static map reached through a lazily created singleton.
 */
package com.intel.context.rules.engine;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.RuleManager;
import com.intel.context.core.ILocalService;
import com.intel.context.core.LocalService;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.exception.RulesException;
import com.intel.context.item.ContextType;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.state.Collector;

import java.util.HashMap;
import java.util.Map;

public final class AutoSensingConductor {
    private static AutoSensingConductor instance;
    /**
     * Number of rules holding each provider type that this class started. A type absent here was
     * not started by this class, so this class never stops it either.
     */
    private static Map<ContextType, Integer> providerUsage;

    private AutoSensingConductor() {
        providerUsage = new HashMap<ContextType, Integer>();
    }

    public static AutoSensingConductor getInstance() {
        // Lazily created on first call with no locking; the constructor resets the static count
        // map.
        if (instance == null) {
            instance = new AutoSensingConductor();
        }
        return instance;
    }

    public void enableForRule(Collector collector, Rule rule) throws RulesException {
        enableProviders(collector, "rule " + rule.getName());
    }

    public void enableForLearnedRule(Collector collector, String ruleName) throws RulesException {
        enableProviders(collector, "learned rule " + ruleName);
    }

    private void enableProviders(Collector collector, String source) throws RulesException {
        for (ContextType requires : collector.getContextTypes()) {
            // Cloud items are counted and enabled as LOCATION. Enable and disable must map types
            // the same way, or the counts drift apart.
            if (isCloudItem(requires)) {
                requires = ContextType.LOCATION;
            }
            ILocalService localService = LocalService.getInstance();
            // if it's not already started, let's try to start it
            if (!localService.isProviderRunning(requires)) {
                Bundle settings = new Bundle();
                RuleManager.RULE_OPERATION_MODE mode = RulesEngine.getOperationMode();
                ProviderBundles bundles = ProviderBundles.getInstance();
                // Null when the mode has no settings for this type, and the provider is then
                // enabled with a null bundle.
                settings = ProviderBundles.getBundle(mode, requires);

                try {
                    localService.enableProvider(requires, settings);
                    // The first start of a type records 1. For example, rule A needing AUDIO
                    // starts the provider (count 1), and rule B then takes the else branch below
                    // (count 2).
                    if (providerUsage.containsKey(requires)) {
                        int oldSize = providerUsage.get(requires);
                        providerUsage.put(requires, oldSize + 1);
                    } else {
                        providerUsage.put(requires, 1);
                    }
                } catch (ProviderEnableException ex) {
                    String message = "Error trying to enable the provider: "
                        + requires.getIdentifier()
                        + " for "
                        + source;
                    Log.e("AutoSensingConductor", message);
                } catch (ContextProviderException ex) {
                    String message = "Error trying to enable the provider: "
                        + requires.getIdentifier()
                        + " for "
                        + source;
                    Log.e("AutoSensingConductor", message);
                } catch (IllegalArgumentException ex) {
                    String message = "Provider: "
                        + requires.getIdentifier()
                        + " can not be activated for "
                        + source;

                    // Only an IllegalArgumentException stops the loop, rethrown as a
                    // RulesException that names the type and the source.
                    Log.e("AutoSensingConductor", "enableAllRequiredProviders failed");
                    throw new RulesException(message);
                }
            } else if (providerUsage.containsKey(requires) && providerUsage.get(requires) > 0) {
                providerUsage.put(requires, providerUsage.get(requires) + 1);
            }
        }
    }

    public void disableForRule(Collector collector, Rule rule) {
        disableProviders(collector, "rule " + rule.getName());
    }

    public void disableForLearnedRule(Collector collector, String ruleName) {
        disableProviders(collector, "learned rule " + ruleName);
    }

    private void disableProviders(Collector collector, String source) {
        for (ContextType requires : collector.getContextTypes()) {
            if (isCloudItem(requires)) {
                requires = ContextType.LOCATION;
            }
            // Continuing the example: disabling A drops AUDIO to 1 and leaves it running;
            // disabling B drops it to 0 and calls disableProvider.
            if (providerUsage.containsKey(requires) && providerUsage.get(requires) > 0) {
                int oldSize = providerUsage.get(requires);
                providerUsage.put(requires, oldSize - 1);
                oldSize = providerUsage.get(requires);
                if (oldSize == 0) {
                    ILocalService localService = LocalService.getInstance();
                    try {
                        localService.disableProvider(requires);
                    } catch (ContextProviderException ex) {
                        String message = "Error trying to disable the provider: "
                            + requires.getIdentifier()
                            + " for "
                            + source;
                        Log.e("AutoSensingConductor", message);
                    }
                }
            }
        }
    }

    private static boolean isCloudItem(ContextType type) {
        // True when the type's item class sits under the cloud item package, tested by a string
        // prefix match on the package name.
        return type.getItemClass().getPackage().getName().startsWith("com.intel.context.item.cloud");
    }

}

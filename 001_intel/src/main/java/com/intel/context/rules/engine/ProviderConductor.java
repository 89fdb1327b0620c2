package com.intel.context.rules.engine;

import android.os.Bundle;
import android.util.Log;

import com.intel.context.RuleManager;
import com.intel.context.core.ProviderEnableException;
import com.intel.context.core.ILocalService;
import com.intel.context.core.LocalService;
import com.intel.context.item.ContextType;
import com.intel.context.rules.engine.evaluator.Rule;
import com.intel.context.rules.engine.state.Collector;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.exception.RulesException;

import java.util.HashMap;
import java.util.Map;

/**
 * Modifies the state of the providers in order to control their energy consumption while executing the rules.
 */
public final class ProviderConductor {

  /**
   * Singleton that counts, per provider type, the enables made here, and disables a provider only
   * when its count falls to zero.
   */
  private static ProviderConductor instance; 
  /**
   * Created by the private constructor and used only through the instance's methods.
   */
  private static Map<ContextType, Integer> providerCounts;

  private ProviderConductor() 
  {
    providerCounts = new HashMap<ContextType, Integer>();
  }

  /**
   * Gets the singleton reference.
   * @return The singleton reference.
   */
  public static ProviderConductor getInstance() {
    // Lazily created on first call.
    if (instance == null) {
      instance = new ProviderConductor();
    }
    return instance;
  }

  /**
   * Enables the providers needed for a rule.
   * @param collector A collector that contains the providers used to evaluate a rule.
   * @param rule The rule to be executed.
   * @throws RulesException if a provider could not be started.
   */
  public final void enableRuleProviders(Collector collector, Rule rule) throws RulesException
  {
    String source = "rule " + rule.getName();
    enableProviders(collector, source);
  }
  
  /**
   * Enables the providers needed for a learned rule.
   * @param collector A collector that contains the providers used to evaluate a learned rule.
   * @param learnedRuleName The learned rule name.
   * @throws RulesException if a provider could not be started.
   */
  public final void enableLearnedRuleProviders(Collector collector, String learnedRuleName) throws RulesException
  {
    String source = "learned rule " + learnedRuleName;
    enableProviders(collector, source);
  }
  
  private void enableProviders(Collector collector, String source) throws RulesException
  {
    for (ContextType type : collector.getContextTypes()) {
      // Cloud item types are served by the LOCATION provider, so they are enabled and counted
      // under LOCATION.
      if (isCloudType(type)) { //In case of a cloud item type, the Sensing Provider is a location based one
        type = ContextType.LOCATION;
      } 

      ILocalService service = LocalService.getInstance();
      // A provider that is already running is not started again; it is counted only when this
      // class started it, so the count rises once for each rule that shares a provider started here.
      Integer current = providerCounts.get(type);
      if (current != null && current > 0 && service.isProviderRunning(type)) {
        providerCounts.put(type, current + 1);
      } else if (!service.isProviderRunning(type)) {
        RuleManager.RULE_OPERATION_MODE mode = RulesEngine.getOperationMode();
        // Looked up by the current operation mode and type; null when the mode table has no entry
        // for the type.
        Bundle bundle = OperationModeSettings.getSettings(mode, type);
          
        try {
          service.enableProvider(type, bundle);
          // The count is incremented only after enableProvider returns without throwing.
          if (providerCounts.containsKey(type)) {
            providerCounts.put(type, (providerCounts.get(type)+1));
          } else {
            providerCounts.put(type, 1);
          }
          Log.d("AutoSensingConductor", "The provider: " + type.getIdentifier() 
              + " was automatically enabled by " + source);
        } catch (ProviderEnableException e) {
          Log.e("AutoSensingConductor", "Error trying to enable the provider: " + type.getIdentifier() + " for " + source);
        } catch (ContextProviderException e) {
          Log.e("AutoSensingConductor", "Error trying to enable the provider: " + type.getIdentifier() + " for " + source);
        } catch (IllegalArgumentException ex) {
          String message = "Provider: " + type.getIdentifier() + " can not be activated for " + source;
          Log.e("AutoSensingConductor", message);
          throw new RulesException(message);
        }
      }
    }
  }
  
  /**
   * Disable the providers needed for a rule.
   * @param collector A collector that contains the providers used to evaluate a rule.
   * @param rule The rule to referred.
   */
  public final void disableRuleProviders(Collector collector, Rule rule)
  {
    String source = "rule " + rule.getName();
    disableProviders(collector, source);    
  }
  
  /**
   * Disable the providers needed for a learned rule.
   * @param collector A collector that contains the providers used to evaluate a learned rule.
   * @param learnedRuleName The name of the learned rule.
   */
  public final void disableLearnedRuleProviders(Collector collector, String learnedRuleName)
  {
    String source = "learned rule " + learnedRuleName;
    disableProviders(collector, source);    
  }
  
  /**
   * Disable the providers needed for a rule or learned rule.
   * @param collector A collector that contains the providers used to evaluate a rule or learned rule.
   * @param source A text that identifies the rule or learned rule.
   */
  private void disableProviders(Collector collector, String source)
  {
    for (ContextType type : collector.getContextTypes()) {
      if (isCloudType(type)) { //In case of a cloud item type, the Sensing Provider is a location based one
        type = ContextType.LOCATION;
      }

      // Types never counted here are skipped, so providers started elsewhere are not disabled by a
      // rule.
      if (providerCounts.containsKey(type) && providerCounts.get(type) > 0) {
        int count = providerCounts.get(type);
        providerCounts.put(type, count - 1);
        Integer remaining = providerCounts.get(type);
        // The provider is disabled only when the count reaches zero; the zero entry stays in the
        // map, so a later enable counts from 0 to 1.
        if (remaining == 0) {
            ILocalService service = LocalService.getInstance();
            try {
                service.disableProvider(type);
                Log.d("AutoSensingConductor", "The provider: " + type.getIdentifier() 
                    + " was disabled by " + source);
            } catch (ContextProviderException e) {
                Log.e("AutoSensingConductor", "Error trying to disable the provider: " + type.getIdentifier() + " for " + source);
            }
        }
      }
    }
  }
  
  /**
   * Prefix match on the package of the type's item class, so subpackages of
   * com.intel.context.item.cloud also count as cloud types.
   */
  private static boolean isCloudType(ContextType type)
  {
    String packageName = type.getItemClass().getPackage().getName();
    return packageName.startsWith("com.intel.context.item.cloud");
  }
}

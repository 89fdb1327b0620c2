/*
 * Drives periodic training. register gives each classifier helper its own alarm timer, which calls
 * the helper's train method at an interval chosen by the rules engine's current operation mode,
 * and unregister cancels and forgets that timer. The helper-to-timer map is static and guarded by
 * synchronizing on itself, so a helper registered through any instance can be removed by the
 * static unregister. A helper holds at most one timer: registering it twice, or unregistering a
 * helper that has no timer, throws RuleLearnerException.
 */
package com.intel.context.rules.learner;

import com.intel.context.RuleManager;
import com.intel.context.core.LocalService;
import com.intel.context.exception.RuleLearnerException;
import com.intel.context.rules.engine.RulesEngine;
import com.intel.context.rules.engine.ProviderBundles;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryListener;
import com.intel.context.timer.TimerException;

import java.util.HashMap;
import java.util.Map;

public final class SnapshotTrainer
{
  /**
   * Static, so the registry is shared across every SnapshotTrainer instance. register and
   * unregister synchronize on it.
   */
  private static Map<ClassifierHelper, AlarmTimer> timers = new HashMap();
  
  public final void register(ClassifierHelper classifier)
    throws RuleLearnerException
  {
    synchronized (timers)
    {
      // Duplicate detection relies on the helper's equals and hashCode.
      if (timers.containsKey(classifier))
      {
        
        String exceptionMessage = new StringBuilder("The classifier ").append(classifier.getClassifierId()).append(" is already registered on trainer.").toString();
        throw new RuleLearnerException(exceptionMessage);
      }
      try
      {
        AlarmTimer alarmTimer = new AlarmTimer(LocalService.getAppContext());
        ExpiryHandler expiryHandler = new ExpiryHandler(classifier);
        RuleManager.RULE_OPERATION_MODE operationMode = RulesEngine.getOperationMode();
        ProviderBundles.getInstance();
        int intervalSeconds = ProviderBundles.getIntervalSeconds(operationMode).intValue();
        
        alarmTimer.scheduleRepeating(intervalSeconds, expiryHandler);
        // The entry is stored only after scheduling succeeded, so a TimerException leaves no entry
        // and a later register can try again.
        timers.put(classifier, alarmTimer);
      }
      catch (TimerException exception)
      {
        
        String exceptionMessage = new StringBuilder("The timer for classifier ").append(classifier.getClassifierId()).append(" could not be started.").toString();
        throw new RuleLearnerException(exceptionMessage);
      }
    }
  }
  
  public static void unregister(ClassifierHelper classifier)
    throws RuleLearnerException
  {
    try
    {
      synchronized (timers)
      {
        AlarmTimer at = timers.get(classifier);
        if (at == null)
        {
          String exceptionMessage = new StringBuilder("The classifier ").append(classifier.getClassifierId()).append(" is not registered on trainer.").toString();
          throw new RuleLearnerException(exceptionMessage);
        }
        // Cancel runs before removal; if cancel throws TimerException the entry remains and the
        // helper still counts as registered.
        at.cancel();
        timers.remove(classifier);
      }
    }
    catch (TimerException exception)
    {
      
      String exceptionMessage = new StringBuilder("The timer for classifier ").append(classifier.getClassifierId()).append(" could not be canceled.").toString();
      throw new RuleLearnerException(exceptionMessage);
    }
  }
  
  /**
   * An inner (non-static) class tied to the SnapshotTrainer instance that created it; it holds one
   * helper for the timer to call.
   */
  final class ExpiryHandler
    implements ExpiryListener
  {
    private ClassifierHelper classifier;
    
    public ExpiryHandler(ClassifierHelper classifier)
    {
      this.classifier = classifier;
    }
    
    @Override
    public final void onExpired()
    {
      // Each expiry of the repeating timer triggers one train call; nothing here catches what
      // train throws.
      classifier.train();
    }
  }
}

/*
 * Singleton SnapshotService that keeps one SnapshotMonitor per classifier id and writes through
 * SnapshotDatabase. A monitor's collected map, keyed by root segment, comes back into
 * saveSnapshot. For each grouped root present in that map, saveSnapshot resolves every leaf path
 * on the root's Resolver, reads the value according to its reported ContextValueType and stores it
 * under "root.leaf". Reads and clears go straight to the database. Every method except
 * getRuleEngine synchronizes on the instance.
 */
package com.intel.context.rules.learner.snapshot;

import android.content.Context;

import com.intel.context.exception.RuleLearnerException;
import com.intel.context.exception.RulesException;
import com.intel.context.rules.engine.state.RuleFactory;
import com.intel.context.rules.engine.evaluator.ContextValueType;
import com.intel.context.rules.engine.evaluator.Resolver;
import com.intel.context.rules.learner.SnapshotService;
import com.intel.util.ContextLocator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SnapshotServiceImpl
  implements SnapshotService
{
  private Context context;
  private RuleFactory ruleEngine;
  private HashMap<String, SnapshotMonitor> monitors;
  private static SnapshotServiceImpl instance;
  
  public static SnapshotService getInstance(Context context)
  {
    // Only the context from the first call is kept; later calls get the existing instance whatever
    // context they pass.
    if (instance == null) {
      instance = new SnapshotServiceImpl(context);
    }
    return instance;
  }
  
  private SnapshotServiceImpl(Context context)
  {
    this.context = context;
    // The rule engine is fetched once here, and every monitor builds its collector from it.
    this.ruleEngine = ContextLocator.getRulesEngine();
    this.monitors = new HashMap();
  }
  
  @Override
  public final synchronized void registerMonitor(String classifierId, List<String> providedStates, boolean sense)
    throws RuleLearnerException
  {
    // An id that already has a monitor is ignored without error, so the sense value of a second
    // registration has no effect.
    if (this.monitors.containsKey(classifierId))
    {
      return;
    }
    SnapshotMonitor snapshotMonitor = new SnapshotMonitor(this, classifierId, providedStates);
    // The monitor is stored even if its collector failed to start, because start only logs that
    // failure.
    snapshotMonitor.start(sense);
    this.monitors.put(classifierId, snapshotMonitor);
  }
  
  @Override
  public final synchronized void unregisterMonitor(String classifierId)
  {
    SnapshotMonitor snapshotMonitor = this.monitors.get(classifierId);
    if (snapshotMonitor != null)
    {
      // The monitor is stopped before it is removed from the map.
      snapshotMonitor.stop();
      if (this.monitors.remove(classifierId) == null)
      {
        return;
      }
    }
    else
    {
    }
  }
  
  @Override
  public final synchronized ArrayList<Snapshot> getSnapshots(String classifierId)
  {
    return SnapshotDatabase.getInstance(this.context).getSnapshots(classifierId);
  }
  
  @Override
  public final synchronized int clearSnapshots(String classifierId)
  {
    return SnapshotDatabase.getInstance(this.context).clearSnapshots(classifierId);
  }
  
  @Override
  public final synchronized void saveSnapshot(String classifierId, Map<String, Resolver> states)
  {
    SnapshotMonitor snapshotMonitor = this.monitors.get(classifierId);
    // Snapshots for an id with no monitor, such as those arriving after unregisterMonitor, are
    // dropped.
    if (snapshotMonitor == null)
    {
      return;
    }
    
    HashMap<String, Object> snapshotMap = new HashMap();
    Iterator<Map.Entry<String, ArrayList<String>>> itr = snapshotMonitor.getGroupedStates().entrySet().iterator();
    while (itr.hasNext())
    {
      Map.Entry<String, ArrayList<String>> contextType = itr.next();
      // Roots missing from the collected map, or mapped to null, add nothing to the snapshot.
      if (states.containsKey(contextType.getKey()))
      {
        Resolver collectedState = states.get(contextType.getKey());
        if (collectedState == null)
        {
        }
        else
        {
          ArrayList<String> contextStates = contextType.getValue();
          Iterator<String> itrStates = contextStates.iterator();
          while (itrStates.hasNext()) {
            String state = itrStates.next();
            try
            {
              // resolveRule reports the leaf's data type, and resolve then fetches the value,
              // which is cast to that type.
              ContextValueType dataType = collectedState.resolveRule(state);
              String key = state;
              Object value = null;
              switch (dataType)
              {
              case BOOLEAN: 
                value = (Boolean)collectedState.resolve(state);
                break;
              case INTEGER: 
                value = (Integer)collectedState.resolve(state);
                break;
              case DOUBLE: 
                value = (Double)collectedState.resolve(state);
                break;
              case STRING: 
                Object obj = collectedState.resolve(state);
                // The STRING case accepts any object by converting it with toString.
                value = obj.toString();
                break;
              case DATE: 
                value = (Date)collectedState.resolve(state);
                break;
              default: 
                new StringBuilder("Unknown context state data type ").append("for '").append(state).append("', skipping...").toString();
              }
              // For example, root "battery" and leaf "level" are stored under "battery.level"; a
              // type matching no case still reaches this put, with a null value.
              snapshotMap.put(contextType.getKey() + "." + key, value);
            }
            catch (RulesException e)
            {
            }
          }
        }
      }
    }
    // The row is written even when no state resolved, in which case it holds an empty JSON object.
    SnapshotDatabase.getInstance(this.context).saveSnapshot(classifierId, snapshotMap);
  }
  
  @Override
  public final RuleFactory getRuleEngine()
  {
    return this.ruleEngine;
  }
}
